/* Stand-in registry for calls into other applications (not part of the platform). A call is keyed by app,
 * service and method; handlers live in package standin.handlers (classes implementing Remote.Handlers,
 * found by a package scan) and work on the in-memory Store. A call with no handler throws, naming it. */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.reflections.Reflections;

public final class Remote {
    /** A set of handlers for one outside application or area. */
    public interface Handlers {
        void register();
    }

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();
    private static volatile boolean loaded;

    private Remote() {
    }

    public static void register(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(key(app, service, method), handler);
    }

    public static Object call(String app, String service, String method, Object... args) {
        load();
        HostLog.add("remote", app, service, method);
        Function<Object[], Object> handler = HANDLERS.get(key(app, service, method));
        if (handler == null) {
            throw new IllegalStateException("No handler for remote call " + key(app, service, method));
        }
        return handler.apply(args == null ? new Object[0] : args);
    }

    private static String key(String app, String service, String method) {
        return String.valueOf(app).toLowerCase() + "/" + service + "/" + method;
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        for (Class<? extends Handlers> c : new Reflections("standin.handlers").getSubTypesOf(Handlers.class)) {
            try {
                c.getDeclaredConstructor().newInstance().register();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
