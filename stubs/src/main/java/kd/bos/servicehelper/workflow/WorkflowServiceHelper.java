/* Stand-in for the platform's workflow service (not the real one). There is no workflow engine here: every
 * request is added to the host log ("workflow.*") and answered as an empty system: no approval records and
 * nothing running to abandon. Process schemes are data: rows of the stand-in entity "wf_model" in the store
 * (name chosen here) with entitynumber (the bill's entity), operation (optional; the operation that starts
 * it, e.g. "submit"), an optional start condition condfield/condvalue (the bill's value at the path
 * condfield, as text, must equal condvalue), actscheme (optional: the id of the activity scheme
 * hrcs_activityscheme the process runs, read by the activity-service stand-in) and the entry elements
 * (elementid, name). getProcessElements gives the elements of the first scheme whose start condition the
 * bill meets, and none when no scheme matches. */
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
        List<WFFlowElement> elements = new ArrayList<>();
        DynamicObject model = findModel(bill, operation);
        if (model != null) {
            for (DynamicObject row : model.getDynamicObjectCollection("elements")) {
                WFFlowElement element = new WFFlowElement();
                element.setId(row.getString("elementid"));
                element.setName(row.getString("name"));
                elements.add(element);
            }
        }
        return elements;
    }

    /** The first process scheme (wf_model row) of the bill's entity and operation whose start condition the
     * bill meets, or null. */
    public static DynamicObject findModel(DynamicObject bill, String operation) {
        if (bill == null) {
            return null;
        }
        String entity = bill.getDynamicObjectType().getName();
        for (DynamicObject model : standin.Store.all("wf_model")) {
            String op = model.getString("operation");
            String condField = model.getString("condfield");
            Object value = condField == null || condField.isEmpty() ? null : bill.get(condField);
            if (entity.equals(model.getString("entitynumber"))
                    && (op == null || op.isEmpty() || operation == null || op.equals(operation))
                    && (condField == null || condField.isEmpty()
                        || String.valueOf(model.get("condvalue")).equals(String.valueOf(value)))) {
                return model;
            }
        }
        return null;
    }

    public static void abandonByBusienssKey(String businessKey) {
        HostLog.add("workflow.abandon", businessKey);
    }
}
