/* Stand-in for the platform's request context (not the real one): one context per thread; the user id
 * comes from the scenario (standin.Runner sets it). */
package kd.bos.context;

import java.util.Locale;

public class RequestContext {
    private static volatile long defaultUserId = 1L;
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private long userId = defaultUserId;
    private String userName = "user" + defaultUserId;
    private final String traceId = Long.toHexString(System.nanoTime());

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void setDefaultUser(long userId) {
        defaultUserId = userId;
        CURRENT.get().userId = userId;
        CURRENT.get().userName = "user" + userId;
    }

    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public String getUserName() {
        return userName;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getGlobalSessionId() {
        return "session-" + userId;
    }

    public Locale getLang() {
        return Locale.SIMPLIFIED_CHINESE;
    }

    public String getClientFullContextPath() {
        return "http://localhost/ierp/";
    }

    /**
     * This stub gives a fixed account and tenant, whereas the platform's context gives those of
     * the current login.
     */
    public String getAccountId() {
        return "standin";
    }

    public String getTenantId() {
        return "standin";
    }
}
