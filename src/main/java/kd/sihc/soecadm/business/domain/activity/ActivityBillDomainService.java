/*
 * Reads and updates business activity records through HRBaseServiceHelper. updateActivityStatus
 * sets activitystatus on the given objects and saves them under the entity type of the first one.
 * updateActivityOperateStatus uses queryActivityById to find which business entity the activity
 * belongs to. It then sets operatestatus on every record of that entity linked to the given
 * registration id. findNameNumberData reads id, name, number and employee columns for a list of
 * ids from any named entity.
 */
package kd.sihc.soecadm.business.domain.activity;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <h1>业务活动域服务<h1/>
 */
public class ActivityBillDomainService {
    private static final Log LOG = LogFactory.getLog(ActivityBillDomainService.class);

    /**
     * <h2>更新业务活动单的活动状态.<h2/>
     *
     * @param dataEntities
     */
    public void updateActivityStatus(DynamicObject[] dataEntities, String status) {
        // A null or empty array is a no-op, with nothing updated.
        if (dataEntities != null && dataEntities.length > 0) {
            // The entity name comes from the first element only, so every element must be of that
            // same type to be saved correctly.
            String formId = dataEntities[0].getDynamicObjectType().getName();
            for (DynamicObject activityObj : dataEntities) {
                activityObj.set("activitystatus", status);
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(formId);
            hrBaseServiceHelper.update(dataEntities);
        }
    }

    /**
     * <h2>根据业务活动id, 更新业务的操作状态.<h2/>
     *
     * @param activityId
     * @param operateStatus
     */
    public void updateActivityOperateStatus(Long activityId, Long appRemRegId, String operateStatus) {
        // 根据业务活动id回填业务活动单状态
        DynamicObject hrcsActivity = queryActivityById(activityId);
        // An unknown activity id is only logged and nothing is updated.
        if (hrcsActivity == null) {
            LOG.info("generateActivityBill updateOperateStatus fail , activityId is not exist {} ", activityId);
            return;
        }
        // The activity's bizobj id is used as the entity form id, so the update goes to that
        // business entity and not to hrcs_activity.
        String formId = hrcsActivity.getString("bizobj.id");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(formId);
        // The records to update are chosen by appremregid alone; activityId only decides which
        // entity is searched.
        QFilter filter = new QFilter("appremregid", "=", appRemRegId);
        DynamicObject[] activityDos = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        // All matching records get the same status, and an empty result means update is called
        // with an empty array.
        Arrays.stream(activityDos).forEach(obj -> obj.set("operatestatus", operateStatus));
        hrBaseServiceHelper.update(activityDos);
    }

    /**
     * <h2>根据业务活动id，查询业务活动.<h2/>
     *
     * @param activityId
     * @return
     */
    public DynamicObject queryActivityById(Long activityId) {
        QFilter filter = new QFilter("id", "=", activityId);
        HRBaseServiceHelper hrcsActivityServiceHelper = new HRBaseServiceHelper("hrcs_activity");
        // Returns the single hrcs_activity record with this id.
        return hrcsActivityServiceHelper.loadDynamicObject(new QFilter[]{filter});
    }

    /**
     * <h2>查询人员的姓名 ， id ，number.<h2/>
     *
     * @param ids
     * @param entityNum
     * @return
     */
    public DynamicObject[] findNameNumberData(List<Long> ids, String entityNum) {
        // employee.id is aliased as employee in the result; the filter keeps only rows whose id is
        // in the given list.
        return HRBaseServiceHelper.create(entityNum)
                .queryOriginalArray("id,fullname,fullnumber,billno,employee.id employee",
                        new QFilter[]{new QFilter("id", "in", ids)});
    }
}
