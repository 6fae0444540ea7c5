/*
 * Cancels pending activity records when an activity is stopped, and skips bill generation because
 * these activities need no bill. stop takes the entity number from the subclass and passes it with
 * the ids to stopActivityByAppRemRegIds. That method loads the records of that entity whose
 * appremregid is in the list and whose activitystatus is "0". It sets each one to "2", stamps the
 * current user and time, and saves them all in one update. isMerge returns true unless a subclass
 * overrides it.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;

/***
 * 免认定其他活动的公共业务逻辑，包括活动中止时的状态变更等操作。
 *
 */
public abstract class AbstractSubCheckDomainService extends AbstractActivityBillCommonService {

    private static final Log log = LogFactory.getLog(AbstractSubCheckDomainService.class);

    public AbstractSubCheckDomainService() {
    }

    /***
     * 免认定活动无需生成活动表单
     */
    @Override protected void generateBill(DynamicObject dynamicObject) {

    }

    /**
     * The subclass's getEntityNumber decides which entity's records are cancelled, so one stop
     * call touches only that entity.
     */
    @Override public void stop(List<Long> appRemRegIds) {
        String entityNumber = this.getEntityNumber();
        log.info("AbstractSubCheckDomainService_entityNum_{}, appRemRegIds:  {}", entityNumber, appRemRegIds);
        stopActivityByAppRemRegIds(appRemRegIds, entityNumber);
    }

    private void stopActivityByAppRemRegIds(List<Long> appRemRegIds, String entityNumber) {
        //查询状态为待办的数据，并将状态设置为已取消
        final HRBaseServiceHelper helper = HRBaseServiceHelper.create(entityNumber);
        final QFilter idFilter = new QFilter("appremregid", "in", appRemRegIds);
        // Only status "0" (pending) rows are selected, so rows already completed ("1") or
        // cancelled ("2") keep their status and audit fields.
        final QFilter statusFilter = new QFilter("activitystatus", "=", "0");
        // Only the fields being changed are loaded, and update writes those objects back.
        final DynamicObject[] objs =
            helper.query(String.join(",",
                "activitystatus",
                "modifier",
                "modifytime"),
                new QFilter[] {idFilter, statusFilter});
        for (DynamicObject obj : objs) {
            obj.set("activitystatus", "2");
            updateModifyInfo(obj);
        }
        // Runs even when nothing matched; objs is then an empty array.
        helper.update(objs);
    }

    /**
     * Every cancelled row gets the same modifier and a fresh timestamp so its audit fields reflect
     * this stop.
     */
    private static void updateModifyInfo(DynamicObject obj) {
        obj.set("modifier", RequestContext.get().getCurrUserId());
        obj.set("modifytime", new Date());
    }


    /***
     * 默认需要合并处理，如无合并处理需求重写此方法
     */
    @Override protected boolean isMerge() {
        return true;
    }
}
