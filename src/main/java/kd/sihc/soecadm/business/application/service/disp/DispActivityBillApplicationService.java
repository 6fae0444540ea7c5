/*
 * Stops the dispatch work linked to application-removal registrations and fills in an activity
 * bill's isacrpersonnel flag. In stop, the termination date, terminator and explanation are read
 * from the registrations and used in every later step. The wait-dispatch records are stopped, then
 * any linked dispatch batches are stopped, their related wait-dispatch records get status "0", and
 * open workflows keyed by the batch id are abandoned. Each service is fetched from ServiceFactory
 * when an instance is built, and the entity key tells the inherited base class which bills this
 * service handles.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.domain.disp.service.DispBatchDomainService;
import kd.sihc.soecadm.business.domain.disp.service.WaitDispDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

public class DispActivityBillApplicationService extends AbstractActivityBillCommonService {

    private static final Log LOGGER = LogFactory.getLog(DispActivityBillApplicationService.class);

    private final WaitDispDomainService waitDispDomainService = ServiceFactory.getService(WaitDispDomainService.class);

    private final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);

    private final DispBatchDomainService dispBatchDomainService = ServiceFactory.getService(DispBatchDomainService.class);

    private final AppRemRegQueryService appRemRegQueryService= ServiceFactory.getService(AppRemRegQueryService.class);

    @Override
    protected String getEntityNumber() {
        return "soecadm_waitdisp";
    }

    /**
     * The id list should not be empty, because its first element is logged once the query returns
     * records.
     */
    public void stop(List<Long> appremregIds) {
        DynamicObject[] appRemRegInfos = appRemRegQueryService.getOrgRegTermInfos(appremregIds);
        // A null query result ends the call after one log line, so nothing is stopped.
        if (appRemRegInfos==null) {
            LOGGER.info("stop  dispBatch appremregIds {} query null",appremregIds);
            return;
        }
        LOGGER.info("stop  dispBatch appremregIds is{}", appremregIds.get(0));
        // Only the first record's termination data is read, and it is applied to every id in the
        // list.
        DynamicObject appRemRegInfo = appRemRegInfos[0];
        // 终止日期,终止人,终止说明
        Date modifyTime = appRemRegInfo.getDate("terminationdate");
        Long terminator = appRemRegInfo.getLong("terminator");
        String terminationExplain = appRemRegInfo.getString("terminationexplain");
        //1.查询关联的安排批次
        List<Long> dispBatchIds = waitDispQueryService.queryDispBatchIdsByAppRemperIds(appremregIds);
        //2.终止待安排
        waitDispDomainService.stopWaitDisp(appremregIds, modifyTime, terminator);
        // With no linked batches, only the wait-dispatch records are stopped and the else branch
        // logs the first id.
        if (!CollectionUtils.isEmpty(dispBatchIds)) {
            LOGGER.info("stop  dispBatch is{}", dispBatchIds.get(0).toString());
            //3.终止安排批次单据
            dispBatchDomainService.stopDispBill(dispBatchIds,terminationExplain, modifyTime,terminator);
            //4.更新待安排的安排状态
            List<Long> relatedWaitDispId = dispBatchDomainService.getRelatedWaitDispId(dispBatchIds, appremregIds);
            // The update runs only when some wait-dispatch ids are related to both the batches and
            // these registrations.
            if(!relatedWaitDispId.isEmpty()){
                waitDispDomainService.updateDispStatusByIds(relatedWaitDispId,"0");
            }
            //5.把没结束（未审批等）工作流都放弃
            for (Long batchId : dispBatchIds) {
                // The try sits inside the loop, so a failure on one batch is logged and the rest
                // of the batches are still abandoned. The exception is never passed on, so stop
                // still returns normally.
                try {
                    WorkflowServiceHelper.abandonByBusienssKey(String.valueOf(batchId));
                } catch (Exception ex) {
                    LOGGER.error("DispActivityBillApplicationService.stop",ex);
                }
            }
        } else {
            LOGGER.info("stop  dispBatch is null appremregIds{}", appremregIds.get(0));
        }

    }



    protected void generateBill(DynamicObject activityBillDyn) {
        // Works the same way as in the democratic-evaluation service: a null person record leaves
        // the flag unchanged.
        long appremregid = activityBillDyn.getLong("appremregid");
        DynamicObject appRemRegAcrPer = appRemRegQueryService.getAppRemRegAcrPer(appremregid);
        if (!Objects.isNull(appRemRegAcrPer)){
            activityBillDyn.set("isacrpersonnel",appRemRegAcrPer.get("isacrpersonnel"));
        }
    }


    protected boolean isMerge() {
        // Answers false, where the democratic-evaluation person service answers true.
        return false;
    }
}
