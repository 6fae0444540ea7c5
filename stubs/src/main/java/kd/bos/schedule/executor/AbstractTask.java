/* Stand-in for the platform's scheduled-task base (not the real one). The host calls
 * execute(context, params); progress and custom data the task feeds back go to the host log (a progress
 * report equal to the one before it is logged once). A stop request
 * (stop()) marks the task stopped and ends it by throwing, as the scheduler ends a stopped task. */
package kd.bos.schedule.executor;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import standin.HostLog;

public abstract class AbstractTask {
    private volatile boolean stopped;
    private java.util.List<Object> lastProgress;

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public void feedbackProgress(int percent, String description, Map<String, Object> customData) {
        // A repeat of the last progress report (same percent, text and data) is not logged again.
        java.util.List<Object> report = java.util.Arrays.asList(percent, description, customData);
        if (report.equals(lastProgress)) {
            return;
        }
        lastProgress = report;
        HostLog.add("task.progress", getClass().getName(), percent, description,
                customData == null ? null : new LinkedHashMap<>(customData));
    }

    public void feedbackCustomdata(Map<String, Object> customData) {
        HostLog.add("task.customdata", getClass().getName(), customData == null ? null : new LinkedHashMap<>(customData));
    }

    public boolean isStop() {
        return stopped;
    }

    public void stop() {
        stopped = true;
        HostLog.add("task.stop", getClass().getName());
        throw new KDException("The task " + getClass().getName() + " was stopped");
    }
}
