/* Stand-in for the SDK's workflow-management support (not the real one): the workflow engine cannot
 * be rebuilt, so this answers as an empty workflow system and writes every call to the host log
 * ("workflow manage"): no activity is in progress before the current node, two activities have no
 * relation (type "0"), merging flow nodes keeps the first node given, and removing or resetting
 * nodes changes nothing. */
package kd.sdk.sihc.soecadm.business.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import standin.HostLog;

public class WorkFlowManageSupport {

    /** Relation type of two activities that are not in one activity scheme. */
    public static final String RELATION_NONE = "0";

    private static final String LOG_KIND = "workflow manage";

    public List<Long> getFrontActivityInProgress(DynamicObject[] bizBillObjs) {
        HostLog.add(LOG_KIND, "getFrontActivityInProgress", billIds(bizBillObjs));
        return new ArrayList<>();
    }

    public List<Long> getFrontActivityInProgressOrTerminate(DynamicObject[] bizBillObjs) {
        HostLog.add(LOG_KIND, "getFrontActivityInProgressOrTerminate", billIds(bizBillObjs));
        return new ArrayList<>();
    }

    public String getActivityRelationByBillsAndIds(DynamicObject[] bizBillObjs, Long activityId, Long relActivityId) {
        HostLog.add(LOG_KIND, "getActivityRelationByBillsAndIds", billIds(bizBillObjs), activityId, relActivityId);
        return RELATION_NONE;
    }

    public WFFlowNode mergeFlowNodeWithSameType(List<WFFlowNode> flowNodes, int type) {
        HostLog.add(LOG_KIND, "mergeFlowNodeWithSameType", flowNodes == null ? 0 : flowNodes.size(), type);
        return flowNodes == null || flowNodes.isEmpty() ? null : flowNodes.get(0);
    }

    public WFFlowNode mergeFlowNodeWithDifferentType(List<WFFlowNode> flowNodes) {
        HostLog.add(LOG_KIND, "mergeFlowNodeWithDifferentType", flowNodes == null ? 0 : flowNodes.size());
        return flowNodes == null || flowNodes.isEmpty() ? null : flowNodes.get(0);
    }

    public void removeSubmitAndGateWayNode(WFFlowNode flowNode) {
        HostLog.add(LOG_KIND, "removeSubmitAndGateWayNode", flowNode == null ? null : flowNode.getId());
    }

    public void resetFlowNodeStatusForConsistentProgress(WFFlowNode flowNode, List<Long> frontActivityInProgress) {
        HostLog.add(LOG_KIND, "resetFlowNodeStatusForConsistentProgress", flowNode == null ? null : flowNode.getId(),
            frontActivityInProgress);
    }

    private static List<Object> billIds(DynamicObject[] bills) {
        List<Object> ids = new ArrayList<>();
        if (bills != null) {
            Arrays.stream(bills).forEach(bill -> ids.add(bill == null ? null : bill.getPkValue()));
        }
        return ids;
    }
}
