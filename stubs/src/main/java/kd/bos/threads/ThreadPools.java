/* Stand-in for the platform's ThreadPools (not the real one): executeOnceIncludeRequestContext runs the task
 * once on a new daemon thread named after the pool, which carries the caller's RequestContext. The start is
 * added to the host log ("thread.start"), and so is a failure of the task ("thread.error"). */
package kd.bos.threads;

import kd.bos.context.RequestContext;
import standin.HostLog;

public final class ThreadPools {
    private ThreadPools() {
    }

    public static void executeOnceIncludeRequestContext(String poolName, Runnable task) {
        RequestContext context = RequestContext.get();
        Thread thread = new Thread(() -> {
            RequestContext.set(context);
            try {
                task.run();
            } catch (RuntimeException | Error e) {
                HostLog.add("thread.error", poolName, String.valueOf(e));
                throw e;
            }
        }, poolName);
        thread.setDaemon(true);
        HostLog.add("thread.start", poolName);
        thread.start();
    }
}
