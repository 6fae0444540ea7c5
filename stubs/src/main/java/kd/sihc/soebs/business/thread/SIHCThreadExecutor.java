/* Stand-in for the sibling module's thread pool (not the real one): writes the hand-over to the host log
 * and runs the task at once on the calling thread, so its effects are in place when the call returns. A
 * failure of the task is written to the host log and not passed to the caller, as with a pool. */
package kd.sihc.soebs.business.thread;

import standin.HostLog;

public class SIHCThreadExecutor {

    public static void execute(Runnable task, SIHCUnifiedTaskTypeEnum taskType) {
        HostLog.add("soebs.thread.execute", String.valueOf(taskType));
        try {
            task.run();
        } catch (RuntimeException e) {
            HostLog.add("soebs.thread.failed", String.valueOf(taskType), String.valueOf(e));
        }
    }
}
