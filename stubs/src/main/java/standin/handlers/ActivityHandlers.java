/* Stand-in for the HR common application's activity task service (not the real one):
 * hrcs/IHRCSActivityService/batchConsentTask(List taskIds, String comment) passes tasks and
 * hrcs/IHRCSActivityService/batchTerminateTask(List taskIds, String comment) terminates them.
 * Tasks are the store's entity "hrcs_activitytask" (chosen here; the activity bills keep a task's id as
 * their instanceid): fields id (the task id), status ("0" pending, "1" passed, "2" terminated),
 * comment and handletime (set when the task is handled). Only a pending task can be handled; an id
 * with no task, or a task that is no longer pending, is reported as an error and left as it is.
 * Answer: an OperationResult whose success ids are the handled tasks, successful only when every
 * given task was handled. Each handled task is also written to the host log ("activity task"). */
package standin.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.HostLog;
import standin.Remote;
import standin.Store;

public class ActivityHandlers implements Remote.Handlers {

    static final String TASK = "hrcs_activitytask";
    static final String PENDING = "0";
    static final String PASSED = "1";
    static final String TERMINATED = "2";

    @Override
    public void register() {
        Remote.register("hrcs", "IHRCSActivityService", "batchConsentTask",
                args -> handle(args, PASSED, "consent"));
        Remote.register("hrcs", "IHRCSActivityService", "batchTerminateTask",
                args -> handle(args, TERMINATED, "terminate"));
    }

    static OperationResult handle(Object[] args, String newStatus, String action) {
        OperationResult result = new OperationResult();
        List<Object> done = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        Object comment = args.length > 1 ? args[1] : null;
        Collection<?> taskIds = args.length > 0 && args[0] instanceof Collection ? (Collection<?>) args[0] : null;
        if (taskIds == null) {
            result.setSuccess(false);
            result.setMessage("no task ids");
            return result;
        }
        for (Object taskId : taskIds) {
            if (taskId == null) {
                continue;
            }
            Long id = Long.valueOf(taskId.toString().trim());
            DynamicObject task = Store.load(TASK, id);
            if (task == null) {
                errors.add("task " + id + " does not exist");
                continue;
            }
            String status = task.getString("status");
            if (status != null && !status.isEmpty() && !PENDING.equals(status)) {
                errors.add("task " + id + " is not pending (status " + status + ")");
                continue;
            }
            task.set("status", newStatus);
            task.set("comment", comment == null ? "" : comment.toString());
            task.set("handletime", new Date());
            Store.save(TASK, task);
            HostLog.add("activity task", action, id, comment);
            done.add(id);
        }
        result.setSuccessPkIds(done);
        result.setBillCount(taskIds.size());
        result.setSuccess(errors.isEmpty());
        if (!errors.isEmpty()) {
            result.setMessage(String.join("; ", errors));
        }
        return result;
    }
}
