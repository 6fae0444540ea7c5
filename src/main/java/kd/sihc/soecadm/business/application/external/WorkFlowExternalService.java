/*
 * Wraps the platform's workflow query and activity-scheme services so that callers get typed
 * results, with each method passing its arguments as an Object array and casting the untyped
 * return value. The activity-scheme lookup has two forms: a direct remote call, and a cached form
 * built on it that stores the scheme map in the "soecadm" application cache. That cache keeps the
 * map as a Base64 string, keyed by the business object's id.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;

/**
* 工作流接口调用
**/
public class WorkFlowExternalService {


    /**
     * 调用平台api 根据单据数据获取所有活动节点
     */
    public List<WFFlowNode> queryWFFlowNodes(List<DynamicObject> dataEntities) {
        // The cast is unchecked, so the element type rests on what the remote "queryWFFlowNodes"
        // returns; a mismatch only fails later, when an element is read.
        return  (List<WFFlowNode>) DispatchServiceHelper.invokeBizService( "hrmp", "hrcs",
                "IHRCSActivityWfQueryService","queryWFFlowNodes",new Object[] { dataEntities });
    }

    /**
     * 调用平台api 获取可供界面绘制的模板数据
     */
    public String turnToPaintableData(WFFlowNode wfFlowNode) {
        return (String)DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSActivityWfQueryService", "turnToPaintableData",new Object[] { wfFlowNode });
    }

    /**
     * 调用平台api 获取单据实例的活动节点
     */
    public Map<String, Object> queryRuntimeActivityNode(DynamicObject dataEntity) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrcs",
                "IHRCSActivityWfQueryService", "queryRuntimeActivityNode",new Object[] { dataEntity });
    }

    /**
     * 通过工作流配置，获取当前任命流程的方案
     * */
    public Map<String, Object> getActivitySchemeFromWorkflow(DynamicObject bizObj, String selectProperties){
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrcs",
                "IHRCSActivityService",
                "getActivitySchemeFromWorkflow",
                new Object[]{bizObj, selectProperties}
        );
    }

    /**
     * 通过工作流配置，获取当前任命流程的方案(带缓存)
     * */
    public Map<String, Object> getActivitySchemeFromWorkflowWithCache(DynamicObject bizObj, String selectProperties){
        IHRAppCache appCache = HRAppCache.get("soecadm");
        Map<String, Object> resultMap;
        // The key holds only the id, so a cache hit returns the map stored for that id whatever
        // selectProperties is passed now.
        String activitySchemeStr = appCache.get(String.valueOf(bizObj.getLong("id")), String.class);
        // A missing or empty cached string counts as a miss, so the scheme is fetched remotely and
        // stored.
        if (HRStringUtils.isEmpty(activitySchemeStr)){
            resultMap = this.getActivitySchemeFromWorkflow(bizObj, selectProperties);
            String activitySchemeTemp = SerializationUtils.serializeToBase64(resultMap);
            appCache.put(String.valueOf(bizObj.getLong("id")), activitySchemeTemp);
        }else {
            resultMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(activitySchemeStr);
        }
        return resultMap;
    }
}
