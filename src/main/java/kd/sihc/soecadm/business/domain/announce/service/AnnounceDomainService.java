/*
 * Reads and updates organization announcement records of the entity soecadm_announce for an
 * activity-bill framework supplied by the base class. Lookup by primary key goes through one
 * shared static helper. Stopping moves the announcements linked to the given person-appointment
 * relation ids from status 0 to status 2 and saves them in one batch. The overridden hooks tell
 * the base class to merge bills and to stamp announcer type 1 on each generated bill.
 */
package kd.sihc.soecadm.business.domain.announce.service;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;

/**
 * description: 组织公告领域服务
 */
public class AnnounceDomainService extends AbstractActivityBillCommonService {

    private static final Log LOG = LogFactory.getLog(AnnounceDomainService.class);

    private static final HRBaseServiceHelper ANNOUNCE_SERVICEHELPER =
        new HRBaseServiceHelper("soecadm_announce");

    /**
     * 根据主键获取组织公告信息
     * 
     * @param announceId 主表id
     * @return 组织公告
     */
    public DynamicObject getAnnounceBillById(final Long announceId) {
        // An id filter on loadDynamicObject yields at most the single record with that primary
        // key.
        final QFilter filter = new QFilter("id", "=", announceId);
        return ANNOUNCE_SERVICEHELPER.loadDynamicObject(filter);
    }
    
    /**
     * 根据人任关系id停止组织公告
     * 
     * @param appremregIds 人任关系ids
     */
    public void stop(final List<Long> appremregIds) {

        LOG.info("AnnounceDomainService stop start appremregIds:{}", appremregIds);

        final HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("soecadm_announce");
        final QFilter idQF = new QFilter("appremregid", "in", appremregIds);
        // Only announcements still in status 0 are picked up, so ones already stopped or moved on
        // keep their status. Only activitystatus is loaded, which is the one field written before
        // the save.
        final QFilter statusQF = new QFilter("activitystatus", "=", "0");
        final DynamicObject[] dynamicObjects =
            serviceHelper.query("activitystatus", new QFilter[] {idQF, statusQF});

        // No match is logged as a warning and nothing is saved.
        if (dynamicObjects.length == 0) {
            LOG.warn("AnnounceDomainService stop no data, appremregIds:{}", appremregIds);
            return;
        }

        for (final DynamicObject dynamicObject : dynamicObjects) {
            dynamicObject.set("activitystatus", "2");
        }

        // One save for the whole batch rather than one per record.
        serviceHelper.save(dynamicObjects);

        LOG.info("AnnounceDomainService stop end appremregIds:{}", appremregIds);

    }

    /**
     * 处理单据生成动作
     * 
     * @param activityBillDyn 附属单据
     */
    protected void generateBill(final DynamicObject activityBillDyn) {
        if (activityBillDyn == null) {
            LOG.warn(
                "AnnounceDomainService.generateBill activityBillDyn is null tranceId:{},activityBillDynId:{},time:{}",
                RequestContext.get().getTraceId(), null, new Date());
            return;
        }
        LOG.info("AnnounceDomainService.generateBill tranceId:{},activityBillDynId:{},time:{}",
            RequestContext.get().getTraceId(), activityBillDyn.getLong("id"), new Date());
        // Every bill reaching this hook gets announcer type 1; a null bill is only logged and left
        // alone.
        activityBillDyn.set("announcertype", "1");
    }

    /**
     * 方法描述：返回是否合单
     *
     * @return boolean - 是否合单，true：合单，false：单独一单
     */
    protected boolean isMerge() {
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_announce";
    }
}
