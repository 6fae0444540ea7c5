/* Stand-in for the platform's print service (not the real one). There is no print renderer here: the print
 * request is added to the host log ("print.exec": task id, language, export type, and per task its template
 * id and record ids) and the answer is a new task id with one attachment id per print task; no file is
 * rendered. */
package kd.bos.print.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import standin.HostLog;

public final class BosPrintServiceHelper {
    private static final AtomicLong COUNTER = new AtomicLong();

    private BosPrintServiceHelper() {
    }

    public static PrtAttach execPrint(PrintWork printWork) {
        String taskId = "printtask" + COUNTER.incrementAndGet();
        PrtAttach result = new PrtAttach(taskId);
        List<Map<String, Object>> tasks = new ArrayList<>();
        List<PrintTask> taskList = printWork.getTaskList() == null ? new ArrayList<>() : printWork.getTaskList();
        for (PrintTask task : taskList) {
            String attachId = taskId + "-" + (result.getAttachDetail().size() + 1);
            result.getAttachDetail().add(new PrtAttach.AttachDetail(attachId));
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("tplId", task.getTplId());
            t.put("pkIds", task.getPkIds() == null ? null : new ArrayList<>(task.getPkIds()));
            t.put("attachId", attachId);
            tasks.add(t);
        }
        HostLog.add("print.exec", taskId, printWork.getPrintLang(), printWork.getExpType(), tasks);
        return result;
    }
}
