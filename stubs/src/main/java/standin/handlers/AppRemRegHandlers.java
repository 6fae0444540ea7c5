/* Stand-in for the HR common application's activity services that the registration jobs call (not the real
 * ones). They answer from the store:
 * - hrcs/IHRCSActivityService/getActivitySchemeFromWorkflow(bill, fields): the activity scheme of the
 *   process scheme the bill starts (the wf_model row that WorkflowServiceHelper picks, field actscheme),
 *   as {"success": true, "data": the hrcs_activityscheme row}; an empty map when the bill starts no process
 *   or its process names no stored scheme.
 * - hrcs/IHRCSActivityWfQueryService/queryWFFlowNodes(bills): one flow node per bill that starts a process
 *   (id = the wf_model id, name = its name), followed by a chain of user-task nodes, one per element of the
 *   process (id and name of the element; the form shown is the element's formkey, else the bill's entity),
 *   each with the extra property statusInfo [{billId: the bill's id}]; bills that start no process give no
 *   node.
 * - soecs/AppRemPersonMService/queryOne: the outside persons of the appointment/removal person centre, rows of
 *   "soecs_appremperson" (name chosen here; fields name, telephone, gender, birthyear, nation, higedu).
 *   With one argument (an id) the row with that id; with two (name, telephone) the first row with that name
 *   and telephone; null when there is none. */
package standin.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFBillSetting;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import standin.Remote;
import standin.Store;

public class AppRemRegHandlers implements Remote.Handlers {

    static final String OUTSIDER = "soecs_appremperson";

    @Override
    public void register() {
        Remote.register("hrcs", "IHRCSActivityService", "getActivitySchemeFromWorkflow",
            args -> activityScheme((DynamicObject) args[0]));
        Remote.register("soecs", "AppRemPersonMService", "queryOne", args -> outsider(args));
        Remote.register("hrcs", "IHRCSActivityWfQueryService", "queryWFFlowNodes",
            args -> flowNodes((Collection<?>) args[0]));
    }

    static List<WFFlowNode> flowNodes(Collection<?> bills) {
        List<WFFlowNode> nodes = new ArrayList<>();
        for (Object item : bills) {
            DynamicObject bill = (DynamicObject) item;
            DynamicObject model = WorkflowServiceHelper.findModel(bill, "submit");
            if (model == null) {
                continue;
            }
            WFFlowNode root = new WFFlowNode();
            root.setId(String.valueOf(model.getPkValue()));
            root.setName(model.getString("name"));
            WFFlowNode last = root;
            for (DynamicObject row : model.getDynamicObjectCollection("elements")) {
                WFUserTask task = new WFUserTask();
                task.setId(row.getString("elementid"));
                task.setName(row.getString("name"));
                WFBillSetting setting = new WFBillSetting();
                String formKey = row.getString("formkey");
                setting.setFormKey(formKey == null || formKey.isEmpty() ? bill.getDynamicObjectType().getName() : formKey);
                setting.setId(row.getString("elementid"));
                task.setBillSetting(setting);
                List<Map<String, String>> statusInfo = new ArrayList<>();
                Map<String, String> status = new LinkedHashMap<>();
                status.put("billId", String.valueOf(bill.getPkValue()));
                statusInfo.add(status);
                task.getExtProps().put("statusInfo", statusInfo);
                last.getNextNodes().add(task);
                last = task;
            }
            nodes.add(root);
        }
        return nodes;
    }

    static DynamicObject outsider(Object[] args) {
        if (args.length == 1) {
            return args[0] == null ? null : Store.load(OUTSIDER, Long.valueOf(args[0].toString()));
        }
        for (DynamicObject row : Store.all(OUTSIDER)) {
            if (args[0] != null && args[0].equals(row.getString("name")) && args[1] != null
                && args[1].equals(row.getString("telephone"))) {
                return row;
            }
        }
        return null;
    }

    static Map<String, Object> activityScheme(DynamicObject bill) {
        Map<String, Object> result = new LinkedHashMap<>();
        DynamicObject model = WorkflowServiceHelper.findModel(bill, "submit");
        long schemeId = model == null ? 0L : model.getLong("actscheme_id");
        DynamicObject scheme = schemeId == 0L ? null : Store.load("hrcs_activityscheme", schemeId);
        if (scheme != null) {
            result.put("success", Boolean.TRUE);
            result.put("data", scheme);
        }
        return result;
    }
}
