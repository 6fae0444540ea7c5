/*
 * Links main-process activity nodes to their sub-check records and moves those sub-checks along.
 * IMMUTABLE_MAP ties each node code to a sub-process entity. Every public method does nothing, or
 * returns 0 or an empty object, for codes outside it. Updates go through the domain service.
 * Completion loads the sub-check record by main-process id and passes it to batchThroughTask of
 * the activity bill service.
 */
package kd.sihc.soecadm.business.application.service.subcheck.form;

import com.google.common.collect.ImmutableMap;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.disp.DispActivityBillApplicationService;
import kd.sihc.soecadm.business.domain.subcheck.service.SubCheckCommonDomianService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class SubCheckCommonApplicationService {
    private static final Log LOGGER = LogFactory.getLog(DispActivityBillApplicationService.class);

    private final SubCheckCommonDomianService subCheckCommonDomianService = ServiceFactory.getService(SubCheckCommonDomianService.class);
    private static final ActivityBillApplicationService activityBillCommonService = ServiceFactory.getService(ActivityBillApplicationService.class);

    //节点编码与子流程实体的对应
    public static final ImmutableMap<String, String> IMMUTABLE_MAP = ImmutableMap.of(
            "arcver", "soecadm_reviewfile",
            "comver", "soecadm_complaintrep",
            "repver", "soecadm_personalrep",
            "solver", "soecadm_solicitsup"
    );


    /**
     * 更新子流程
     *
     * @param activityName 节点编码
     * @param appremregId  主流程id
     */
    public void updateSubCheck4CompleteActivity(String activityName, Long appremregId) {
        if (IMMUTABLE_MAP.containsKey(activityName)) {
            DynamicObject obj = querySubCheck4ActivityByAppRemRegId(activityName, appremregId);
            // A missing record is logged with the node code and main-process id, and the method
            // returns without error.
            if (Objects.isNull(obj)) {
                LOGGER.warn(" not exist activityName:{},appremregId:{}", activityName, appremregId);
                return;
            }
            // batchThroughTask takes an array, so the single record is wrapped in a one-element
            // array.
            final DynamicObject[] dynamicObjects = {obj};
            activityBillCommonService.batchThroughTask(dynamicObjects);
        }
    }

    /**
     * 更新子流程
     *
     * @param activityName 节点编码
     * @param verdate      审核日期
     * @param verifiers    审核人
     * @param conobs       结论
     * @param versitexplan 审核情况说明
     * @param appremregId  主流程id
     * @param completeFlag 是否同时完成子流程节点
     * @return Long 子流程id
     */
    public Long updateSubCheck4Activity(String activityName, Object verdate, Object verifiers,
                                        Object conobs, Object versitexplan, Long appremregId, boolean completeFlag) {
        if (IMMUTABLE_MAP.containsKey(activityName)) {
            // The update is done first, and only then is the record reloaded for completion.
            Long id = subCheckCommonDomianService.updateSubCheck4Activity(IMMUTABLE_MAP.get(activityName), verdate, verifiers,
                    conobs, versitexplan, appremregId, completeFlag);
            if (completeFlag) {
                DynamicObject obj = querySubCheck4ActivityByAppRemRegId(activityName, appremregId);
                if (HRObjectUtils.isEmpty(obj)) {
                    LOGGER.warn(" not exist activityName:{},appremregId:{}", activityName, appremregId);
                    // Here 0 is returned in place of the id from the update that already ran,
                    // which is the same value returned for an unknown node code.
                    return 0L;
                }
                final DynamicObject[] dynamicObjects = {obj};
                activityBillCommonService.batchThroughTask(dynamicObjects);
            }
            return id;
        }
        return 0L;
    }

    /**
     * 根据流程记录Id查询活动节点信息
     *
     * @param activityName 节点编码
     * @param appRemRegId  流程记录Id
     * @return 活动节点信息
     */
    public DynamicObject querySubCheck4ActivityByAppRemRegId(String activityName, Long appRemRegId) {
        if (IMMUTABLE_MAP.containsKey(activityName)) {
            return subCheckCommonDomianService.querySubCheck4ActivityByAppRemRegId(IMMUTABLE_MAP.get(activityName), appRemRegId);
        }
        // Unknown node codes yield a new empty DynamicObject rather than null.
        return new DynamicObject();
    }


}
