/* Stand-in for the platform's workflow service (not the real one). There is no workflow engine here: every
 * request is added to the host log ("workflow.*") and answered as an empty system: no process scheme (no
 * process elements for any bill), no approval records, and nothing running to abandon. */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowElement;
import standin.HostLog;

public final class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        HostLog.add("workflow.approvalrecords", businessKey);
        return new ArrayList<>();
    }

    public static List<WFFlowElement> getProcessElements(DynamicObject bill, String operation) {
        HostLog.add("workflow.processelements", bill == null ? null : bill.getDynamicObjectType().getName(),
                bill == null ? null : bill.getPkValue(), operation);
        return new ArrayList<>();
    }

    public static void abandonByBusienssKey(String businessKey) {
        HostLog.add("workflow.abandon", businessKey);
    }
}
