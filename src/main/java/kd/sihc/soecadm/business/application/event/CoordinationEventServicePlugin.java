/*
 * Handles a business event whose source is a JSON array of objects carrying a businesskey, and for
 * each matching HR change record updates appointment/removal relations and pushes cadre info and
 * filing calls, but only while both switches from SoecsExternalService are on. handleEvent parses
 * the keys, loads the change records, takes a distributed lock on the joined keys, writes waiting
 * log rows for keys with none, runs dealChangeRecord for each record not yet finished, then
 * updates the log statuses. dealChangeRecord branches on the change category and hands off to the
 * quit, part-time end, transfer and relation-matching helpers, which end in
 * INNER_COORDINATE_APPLICATION_SERVICE calls with an event-source code. All services are static
 * final instances shared by every call.
 */
package kd.sihc.soecadm.business.application.event;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.service.apprem.AppRemApplicationService;
import kd.sihc.soebs.business.application.service.coordinate.EventSubscribeApplicationService;
import kd.sihc.soebs.business.application.service.coordinate.InnerCoordinateApplicationService;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IBaseWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IChgRecordWrapperService;
import kd.sihc.soebs.business.infrastructure.client.impl.ChgRecordWrapperServiceImpl;
import kd.sihc.soebs.common.enums.ChgModeEnum;
import kd.sihc.soebs.common.enums.SubBusinessSceneEnum;
import kd.sihc.soebs.common.enums.SubBusinessTypeEnum;
import kd.sihc.soecadm.business.application.external.SoecsExternalService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections.MapUtils;

public class CoordinationEventServicePlugin implements IEventServicePlugin {

    private static final Log LOGGER = LogFactory.getLog(CoordinationEventServicePlugin.class);
    private static final SoecsExternalService SOECS_EXTERNAL_SERVICE = new SoecsExternalService();
    private static final InnerCoordinateApplicationService
        INNER_COORDINATE_APPLICATION_SERVICE = new InnerCoordinateApplicationService();
    private static final AppRemApplicationService
        APPREM_APPLICATION_SERVICE = new AppRemApplicationService();

    private static final EventSubscribeApplicationService
        EVENTSUBSCRIBE_APPLICATIONSERVICE = new EventSubscribeApplicationService();

    /**
     * Used to find the hrpi_empposorgrel id that a change record holds for a given change mode;
     * handleEvent gets the instance for its change-record query through
     * IChgRecordWrapperService.getInstance() instead.
     */
    private static final IChgRecordWrapperService CHG_RECORD_WRAPPER_SERVICE = new ChgRecordWrapperServiceImpl();

    /**
     * Change-category ids compared with chgcategory.id of each change record; they choose the
     * branch in dealChangeRecord and the code returned by getEventSource.
     */
    private static final Long ONBRD_CATEGORYID = 1010L;
    private static final Long ONBRD_AGAIN_CATEGORYID = 103010L;
    private static final Long QUITAPPLY_CATEGORYID = 1020L;
    private static final Long PARTTIMEAPPLY_CATEGORYID = 1070L;
    private static final Long TRANSFERIN_CATEGORYID = 1050L;
    private static final Long TRANSFEROUT_CATEGORYID = 1060L;
    private static final Long PARTTIMEEND_CATEGORYID = 1100L;

    @Override
    public Object handleEvent(KDBizEvent kdBizEvent) {
        // Both switches must be true to do any work; when they are not, null is returned, unlike
        // the later early exits, which return the event id.
        Boolean enableSihc = SOECS_EXTERNAL_SERVICE.enableSihc();
        Boolean openSihcCadm = SOECS_EXTERNAL_SERVICE.getOpenSihcCadm();
        if (!enableSihc || !openSihcCadm) {
            LOGGER.warn("CoordinationEventPlugin enableSihc:{}, openSihcCadm:{}", enableSihc, openSihcCadm);
            return null;
        }
        try {
            if (kdBizEvent == null) {
                LOGGER.warn("CoordinationEventPlugin KDBizEvent is empty");
                return null;
            }
            // eventId is returned on every normal path below, including empty input and lock
            // contention, and it is the key of the error log row written when processing fails.
            long eventId = kdBizEvent.getEventId();
            // 获取每个对象中的businesskey值
            String source = kdBizEvent.getSource();
            // A null result and an empty array both end here with eventId, before any query runs.
            JSONArray jsonArray = JSON.parseArray(source);
            // JSONArray 为空直接返回
            if (jsonArray == null || jsonArray.size() == 0) {
                LOGGER.warn("JSONArray is empty, nothing to process");
                return eventId;
            }
            // Keys keep array order; entries without a businesskey are dropped, so the list can be
            // shorter than the array.
            List<Long> businessKeyList = parseJsonArrayToSyncBusinessKey(jsonArray);
            // 如果该项为空直接返回
            if (CollectionUtils.isEmpty(businessKeyList)) {
                LOGGER.warn("CoordinationEventPlugin businessKeyList is empty, nothing to process");
                return eventId;
            }
            IChgRecordWrapperService instance = IChgRecordWrapperService.getInstance();
            // Loads the change records for all keys in one query; the loop below visits them in
            // the returned order.
            DynamicObject[] chgRecordDyns = instance.queryChgRecordDyns(businessKeyList, null);
            if (HRArrayUtils.isEmpty(chgRecordDyns)) {
                LOGGER.warn("CoordinationEventPlugin chgRecordDyns is empty");
                return eventId;
            }
            // 锁一下businessKeyList，防止重复加入日志表
            String businessKeyListStr = businessKeyList.stream().map(Object::toString).collect(Collectors.joining(","));
            // The lock key is built before saveEventLogWithWaitStatus shrinks businessKeyList, so
            // it covers every key in the event; for example, keys [12, 3] give
            // SIHC_CHGRECORD_LOCK:12,3.
            final String lockKey = "SIHC_CHGRECORD_LOCK:" + businessKeyListStr;
            DLock lock = DLock.create(lockKey);
            try {
                // tryLock does not wait; a second handler holding the same key list returns
                // eventId at once, without writing logs or processing records.
                if (!lock.tryLock()) {
                    LOGGER.warn("CoordinationEventPlugin param KDBizEvent businesskeys is locked, lockKey:[{}] , nodata to process, method end.",lockKey);
                    return eventId;
                }
                // Runs before the loop so every new key has a waiting log row before any record is
                // handled; it also removes already-logged keys from businessKeyList in place.
                saveEventLogWithWaitStatus(kdBizEvent, businessKeyList);
                for (DynamicObject chgRecordDyn : chgRecordDyns) {
                    // Looks up the log by the change record id, the same id space as the
                    // businesskey values; a finished row means an earlier event already handled
                    // this record, so only records without one reach dealChangeRecord.
                    boolean isExist = EVENTSUBSCRIBE_APPLICATIONSERVICE
                        .isExistFinishEventLogWithBusinessKey(chgRecordDyn.getLong("id"),
                            SubBusinessTypeEnum.BUSINESS_SOECADM, SubBusinessSceneEnum.SCENE_SOECADM_HR);
                    // 日志表已经有成功的记录则跳过该changerecord
                    if (isExist) {
                        LOGGER.warn("CoordinationEventPlugin param KDBizEvent businesskeys is exist, eventId:[{}] , nodata to process, method end.",eventId);
                    } else {
                        dealChangeRecord(chgRecordDyn);
                    }
                }
                // Status update covers every loaded record, including those skipped as already
                // finished.
                EVENTSUBSCRIBE_APPLICATIONSERVICE
                        .updateEventStatus(chgRecordDyns, SubBusinessTypeEnum.BUSINESS_SOECADM,
                                SubBusinessSceneEnum.SCENE_SOECADM_HR);
            } catch (Exception e) {
                // Any failure in log saving, dispatch or status update is logged and stored as an
                // error row against eventId and is not rethrown, so eventId is still returned;
                // records handled before the failure keep their effects.
                LOGGER.error("CoordinationEventPlugin handleEvent processing error: {}", e.getMessage(), e);
                EVENTSUBSCRIBE_APPLICATIONSERVICE.saveEventLogWithErrorStatus
                    (eventId, e.getMessage(), SubBusinessTypeEnum.BUSINESS_SOECADM, SubBusinessSceneEnum.SCENE_SOECADM_HR);
            } finally {
                try {
                    // Runs also when tryLock failed and the method returned early; unlock errors
                    // are logged with the trace id and swallowed, so they can't replace the return
                    // value.
                    lock.unlock();
                }catch (Exception e){
                    LOGGER.error("CoordinationEventPlugin lock.unlock()_occur_exception TraceId: {}", RequestContext.get().getTraceId(), e);
                }

            }
            return eventId;
        } catch (Exception e) {
            // Reached by failures before the lock block, such as JSON parsing or the change-record
            // query; these are rethrown after logging.
            LOGGER.error("CoordinationEventPlugin error processing KDBizEvent: {}", e.getMessage(), e);
            throw e; // 重新抛出异常
        }
    }

    /**
     * 查询已存在的事件日志，将其businesskey从businessKeyList中移除，
     * 剩余未入表的businessKeyList保存为等待处理状态。
     * 如果businessKeyList最后为空，直接退出方法。
     */
    private void saveEventLogWithWaitStatus(KDBizEvent kdBizEvent,
                                            List<Long> businessKeyList) {
        DynamicObject[] loadDyns = EVENTSUBSCRIBE_APPLICATIONSERVICE.queryEventLogWithBusinessKey(
            businessKeyList, SubBusinessTypeEnum.BUSINESS_SOECADM, SubBusinessSceneEnum.SCENE_SOECADM_HR);
        // Keys for which the query returns a log row get no new row; for example, keys [5, 6, 7]
        // with a row for 6 leave [5, 7] to be saved.
        List<Long> existEventLogIds = Arrays.stream(loadDyns).map(loadDyn -> loadDyn.getLong("businesskey"))
            .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(existEventLogIds)) {
            businessKeyList.removeAll(existEventLogIds);
        }
        // businessKeyList移除loadDyns后，长度为空则直接退出方法
        if (CollectionUtils.isEmpty(businessKeyList)) {
            return;
        }

        List<DynamicObject> saveDyns = new ArrayList<>(businessKeyList.size());
        for (Long businessKey : businessKeyList) {
            DynamicObject eventDyn = EVENTSUBSCRIBE_APPLICATIONSERVICE.generateEmptyDynamicObject();
            eventDyn.set("businesskey", businessKey);
            // Every new row stores the whole serialized event, so an event with n new keys stores
            // n copies of it.
            eventDyn.set("eventcontent", SerializationUtils.toJsonString(kdBizEvent));
            eventDyn.set("subbusinesstype", SubBusinessTypeEnum.BUSINESS_SOECADM.getCode());
            eventDyn.set("subscene", SubBusinessSceneEnum.SCENE_SOECADM_HR.getCode());
            // Status "0" is the value this plugin writes for rows still waiting to be processed.
            eventDyn.set("eventstatus", "0");
            saveDyns.add(eventDyn);
        }
        EVENTSUBSCRIBE_APPLICATIONSERVICE.saveEvents(saveDyns);
    }

    /**
     * Routes one change record by chgcategory.id: quit apply goes to quitApplySubscribeDeal with
     * the source bill, part-time end uses the modified empposorgrel, and every other category
     * loads the newly added empposorgrel but only acts for part-time apply, transfer in or out and
     * onboarding, loading the bill named by billsource.number and bill. Any other category loads
     * the relation and then does nothing more.
     */
    private void dealChangeRecord(DynamicObject chgRecordDyn) {
        Long chgCategoryId = chgRecordDyn.getLong("chgcategory.id");
        String billSource = chgRecordDyn.getString("billsource.number");
        long billId = chgRecordDyn.getLong("bill");
        if (QUITAPPLY_CATEGORYID.equals(chgCategoryId)) {
            quitApplySubscribeDeal(billSource, billId);
        } else {
            // For part-time end, the MODIFY entry on hrpi_empposorgrel is the relation being
            // ended; an id of 0 means the record has none, so nothing is done.
            if (PARTTIMEEND_CATEGORYID.equals(chgCategoryId)) {
                Long empposorgrelId =
                        CHG_RECORD_WRAPPER_SERVICE.getChangeRecordIdWithChgEntityNumberAndChgMode(chgRecordDyn,
                                "hrpi_empposorgrel", ChgModeEnum.MODIFY.getChgMode());
                if (empposorgrelId.longValue() == 0) {
                    LOGGER.info("CoordinationEventPlugin hdm_parttimeendbill hrpiEmpposorgrel is empty");
                    return;
                } else {
                    partTimeEndSubscribeDeal(empposorgrelId);
                }
            } else {
                // All other categories use the ADD_NEW entry, the relation that the bill created.
                Long empposorgrelId =
                        CHG_RECORD_WRAPPER_SERVICE.getChangeRecordIdWithChgEntityNumberAndChgMode(chgRecordDyn,
                                "hrpi_empposorgrel", ChgModeEnum.ADD_NEW.getChgMode());
                //获取新增的hrpiEmpposorgrel数据
                DynamicObject hrpiEmpposorgrel = getHrpiEmpposorgrel(empposorgrelId);
                //人员信息
                Map<String, Long> perInfoWithHrpiEmpposorgrel = getPerInfoWithHrpiEmpposorgrel(hrpiEmpposorgrel);
                // The person map is built before the empty check; for an empty relation it is
                // null, but the method returns right after.
                LOGGER.info("CoordinationEventPlugin hrpiEmpposorgrel id:{}", empposorgrelId);
                if (HRObjectUtils.isEmpty(hrpiEmpposorgrel)) {
                    LOGGER.info("CoordinationEventPlugin hrpiEmpposorgrel is empty");
                    return;
                }
                if (PARTTIMEAPPLY_CATEGORYID.equals(chgCategoryId) || TRANSFERIN_CATEGORYID.equals(chgCategoryId)
                        || TRANSFEROUT_CATEGORYID.equals(chgCategoryId) || ONBRD_CATEGORYID.equals(chgCategoryId)
                        || ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) {
                    //业务单据：入职单、兼职申请单、调任入单、调任出单。
                    DynamicObject billDyn = IBaseWrapperService.getInstance()
                            .queryDynamicObjectById(billSource, billId, null);
                    // A bill that can't be loaded ends processing before any relation work.
                    if (HRObjectUtils.isEmpty(billDyn)) {
                        LOGGER.info("CoordinationEventPlugin billDyn is empty");
                        return;
                    }
                    // 为入职业务且isCadre为否直接退出
                    if ((ONBRD_CATEGORYID.equals(chgCategoryId) || ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) && !(Boolean) billDyn.get("iscadre")) {
                        LOGGER.info("CoordinationEventPlugin isCadre is false");
                        return;
                    }
                    // For transfers the old relation is handled first in transferRemoveDeal, and
                    // the new relation is matched below.
                    if (TRANSFERIN_CATEGORYID.equals(chgCategoryId) || TRANSFEROUT_CATEGORYID.equals(chgCategoryId)) {
                        //调任出、调任入单
                        transferRemoveDeal(chgRecordDyn, chgCategoryId);
                    }
                    //业务单据任命批次号
                    String dispbatchNum = billDyn.getString("appdispatchnum");
                    LOGGER.info("CoordinationEventPlugin dispbatchNum:{}", dispbatchNum);
                    long appRemOveRelId = billDyn.getLong("appremoverel.id");
                    LOGGER.info("CoordinationEventPlugin match appRemOveRelId:{}", appRemOveRelId);
                    long cadreType;
                    // An appremoverel.id of 0 means the bill links no relation, so matching falls
                    // back to the relation plus dispatch batch number.
                    if (appRemOveRelId != 0) {
                        // ID不为空，匹配聘免关系数据
                        cadreType =
                                updateAppointRemoveRelWhenIDNotNull(hrpiEmpposorgrel, appRemOveRelId, chgCategoryId,
                                        perInfoWithHrpiEmpposorgrel);
                    } else {
                        // 批次号在聘免关系中匹配：入职单、兼职申请单、调任出、调任入单
                        cadreType =
                                mateAppointRemoveRelDeal(hrpiEmpposorgrel, billDyn, perInfoWithHrpiEmpposorgrel, dispbatchNum,
                                        chgCategoryId);
                    }
                    // cadreType comes from whichever branch ran and is 0 when nothing matched;
                    // transferNoticeBakCadre acts only for transfer categories.
                    transferNoticeBakCadre(perInfoWithHrpiEmpposorgrel, chgCategoryId, cadreType);
                }
            }
        }
    }

    /**
     * Reads businesskey from each array element; null elements are logged and skipped, elements
     * without a businesskey are skipped silently, and duplicates are kept, so [{"businesskey":5},
     * null, {"x":1}, {"businesskey":5}] gives [5, 5].
     */
    private List<Long> parseJsonArrayToSyncBusinessKey(JSONArray jsonArray) {
        int size = jsonArray.size();
        List<Long> businessKeyList = Lists.newArrayListWithCapacity(size);
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            //异常数据
            if (jsonObject == null) {
                LOGGER.warn("JSON object at index {} is null", i);
                continue;
            }

            Long businessKey = jsonObject.getLong("businesskey");
            // 业务键
            if (businessKey != null) {
                businessKeyList.add(businessKey);
            }
        }
        return businessKeyList;
    }


    /**
     * 离/退休处理结束订阅之后的任免服务调用
     */
    private void quitApplySubscribeDeal(String billSource, Long billId) {
        // 查询出离/退休单
        DynamicObject htmQuitapplybasebill = IBaseWrapperService.getInstance()
                .queryDynamicObjectById(billSource, billId,
                        "bb_em_tid.id,bb_em_tid.globalperson.id,contractenddate");
        // The bill is loaded with only the employee id, global person id and contractenddate; when
        // it can't be loaded nothing is terminated or filed.
        if (HRObjectUtils.isEmpty(htmQuitapplybasebill)) {
            return;
        }
        Long employeeId = htmQuitapplybasebill.getLong("bb_em_tid.id");
        LOGGER.info("CoordinationService htm_quitapplybasebill employeeId:{}", employeeId);
        // 终止报送和备案
        new AppRemRegService().terminateAppRemWithEmployeeId(employeeId);

        // 注销生命周期( 备案注销)
        Map<String, Long> perInfoWithQuitApply = getPerInfoWithQuitApply(htmQuitapplybasebill);
        // The map is null only for an empty bill, which already returned above, so here it always
        // holds both ids and the filing delete with code "5" runs.
        if (!MapUtils.isEmpty(perInfoWithQuitApply)) {
            // 干部备案删除
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemBakCadreConsumerApi(0L,
                    "5", perInfoWithQuitApply, 0L);
        }
        // 开启结束状态参数时才失效聘免并且反写干部信息
        Boolean ifEndStatus = ServiceFactory.getService(SoecsExternalService.class).getIfEndStatus();
        LOGGER.info("CoordinationService ifEndStatus:{}", ifEndStatus);
        // With this parameter off, only termination and the filing delete happen; the relation
        // disable and cadre write-back below are skipped.
        if (ifEndStatus) {
            DynamicObject[] appointRemoveRelByEmployeeId = IAppointRemoveRelWrapperService
                    .getInstance().getAppointRemoveRelByemployeeId(employeeId);
            // When no relation is found for the employee, the disable is skipped but the cadre
            // write-back still runs, with false as its change flag.
            if (!ArrayUtils.isEmpty(appointRemoveRelByEmployeeId)) {
                LOGGER.info("CoordinationService appointRemoveRelByEmployeeId.length:{}",
                        appointRemoveRelByEmployeeId.length);
                // The bill's contractenddate is the effective date used to disable the relations.
                Date quitEffectDate = htmQuitapplybasebill.getDate("contractenddate");
                LOGGER.info("CoordinationService htm_quitapplybasebill quiteffectdate:{}",
                        quitEffectDate);
                // 失效聘免关系
                APPREM_APPLICATION_SERVICE.disableAppointRemoveRel(appointRemoveRelByEmployeeId,
                        quitEffectDate);
            }
            // 反写干部信息
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L,
                    "5", false, perInfoWithQuitApply);
        }
    }

    /**
     * 兼职结束单订阅处理
     */
    private void partTimeEndSubscribeDeal(Long hrpiEmpposorgrelId) {
        LOGGER.info("CoordinationService hdm_parttimeendbill hrpiEmpposorgrel id:{}", hrpiEmpposorgrelId);
        // The relation is loaded with all fields, and the person map is built from its employee
        // before the appointment/removal relation lookup.
        DynamicObject hrpiEmpposorgrel = getHrpiEmpposorgrel(hrpiEmpposorgrelId);
        Map<String, Long> perInfoWithHrpiEmpposorgrel = getPerInfoWithHrpiEmpposorgrel(hrpiEmpposorgrel);

        // Looks up the appointment/removal relation linked to this empposorgrel id, asking for the
        // appointtypestatus field.
        DynamicObject appointRemoveRelDynWithoutStatus = IAppointRemoveRelWrapperService.getInstance().getAppointRemoveRelEmpposorgrelId(hrpiEmpposorgrel.getLong("id"), "appointtypestatus");
        // When a relation is found, the filing delete with code "9" runs whatever its status; no
        // relation means no calls at all.
        if (appointRemoveRelDynWithoutStatus != null) {
            // 兼职结束并且是干部备案删除
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemBakCadreConsumerApi(0L, "9", perInfoWithHrpiEmpposorgrel, 0L);
            String appointTypeStatus = appointRemoveRelDynWithoutStatus.getString("appointtypestatus");
            // Only status "2" also refreshes the employee's latest cadre info.
            if ("2".equals(appointTypeStatus)) {
                // 更新员工最新干部信息并反写干部信息
                boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE.updateEmployeeLatestCadre(hrpiEmpposorgrel.getLong("employee.id"), hrpiEmpposorgrel.getLong("employee.globalperson.id"));
                // The result of updateEmployeeLatestCadre is passed as the change flag to the
                // write-back.
                INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, "9", isChangeCadreInfo, perInfoWithHrpiEmpposorgrel);
            }
        }
    }

    /**
     * 调任出单、调任入单处理
     */
    private void transferRemoveDeal(DynamicObject attendNeedChange, Long chgCategoryId) {
        // 调出前
        Long invalidEmpposorgrelId =
                CHG_RECORD_WRAPPER_SERVICE.getChangeRecordIdWithChgEntityNumberAndChgMode(attendNeedChange,
                        "hrpi_empposorgrel", ChgModeEnum.MODIFY.getChgMode());

        // The MODIFY entry of the change record is the relation from before the transfer.
        DynamicObject invalidEmpposorgrel = getHrpiEmpposorgrel(invalidEmpposorgrelId);
        if (HRObjectUtils.isEmpty(invalidEmpposorgrel)) {
            LOGGER.info("CoordinationService transfer invalidEmpposorgrel is empty");
            return;
        }
        DynamicObject appointRemoveRelDynWithoutStatus = IAppointRemoveRelWrapperService.getInstance().getAppointRemoveRelEmpposorgrelId(invalidEmpposorgrel.getLong("id"), "appointtypestatus");
        // Unlike part-time end, no filing delete is made here; without a linked relation the old
        // side is left unchanged.
        if (appointRemoveRelDynWithoutStatus != null) {
            //人员信息
            Map<String, Long> invalidPerInfoWithHrpiEmpposorgrel = getPerInfoWithHrpiEmpposorgrel(invalidEmpposorgrel);
            String appointTypeStatus = appointRemoveRelDynWithoutStatus.getString("appointtypestatus");
            // Only status "2" refreshes the employee's latest cadre and writes it back for the old
            // relation's employee.
            if ("2".equals(appointTypeStatus)) {
                // 不做备案删除，更新员工最新干部信息并反写干部信息
                boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE.updateEmployeeLatestCadre(invalidEmpposorgrel.getLong("employee.id"), invalidEmpposorgrel.getLong("employee.globalperson.id"));
                // TRANSFERIN gives "7" and any other category gives "6", the same codes
                // getEventSource returns for the two transfer constants.
                String eventSource = TRANSFERIN_CATEGORYID.equals(chgCategoryId) ? "7" : "6";
                INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0L, eventSource, isChangeCadreInfo, invalidPerInfoWithHrpiEmpposorgrel);
            }
        }
    }


    /**
     * 业务单据中聘免关系ID存在时的处理
     */
    private long updateAppointRemoveRelWhenIDNotNull(DynamicObject hrpiEmpposorgrel,
                                                     Long appRemOveRelId, Long chgCategoryId, Map<String, Long> perInfoWithHrpiEmpposorgrel) {
        //通过ID从聘免关系主表中获取匹配数据
        DynamicObject appointRemoveRelDynWithId = IBaseWrapperService.getInstance()
                .queryDynamicObjectById("hrpi_appointremoverel", appRemOveRelId, null);
        // When the id loads nothing, 0 is returned and no update, write-back or filing call is
        // made.
        if (appointRemoveRelDynWithId != null) {
            // The cadre category is read before updateAppointRemoveRelWithHrBill runs, so the
            // returned value is the one held before the update.
            long cadreType = appointRemoveRelDynWithId.getLong("cadrecat.id");
            //用变化后的任职关系更新聘免关系
            APPREM_APPLICATION_SERVICE.updateAppointRemoveRelWithHrBill(hrpiEmpposorgrel,
                    appointRemoveRelDynWithId, chgCategoryId);
            //将最新的干部信息同步到员工信息表中
            boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE
                    .updateEmployeeLatestCadre(hrpiEmpposorgrel.getLong("employee.id"),
                            hrpiEmpposorgrel.getLong("employee.globalperson.id"));
            // Maps the category to its code; for example PARTTIMEAPPLY gives "8" and TRANSFEROUT
            // gives "6". dealChangeRecord only calls this method for categories that have a code.
            String eventSource = getEventSource(chgCategoryId);
            //反写干部信息
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0l, eventSource,
                    isChangeCadreInfo, perInfoWithHrpiEmpposorgrel);
            // 更新干部备案
            if (ONBRD_CATEGORYID.equals(chgCategoryId) || ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) {
                // The filing call with code "1" is made only for onboarding; transfers get their
                // filing call later from transferNoticeBakCadre, and part-time apply gets none.
                INNER_COORDINATE_APPLICATION_SERVICE
                        .cadmAppRemBakCadreConsumerApi(0L, "1",
                                perInfoWithHrpiEmpposorgrel, cadreType);
            }
            LOGGER.info("CoordinationService updateAppointRemoveRelWhenIDNotNull cadreType:{}", cadreType);
            return cadreType;
        }
        return 0l;
    }

    /**
     * Loads one hrpi_empposorgrel with all fields; every relation lookup in this class goes
     * through here.
     */
    private DynamicObject getHrpiEmpposorgrel(Long hrpiEmpposorgrelId) {
        return IBaseWrapperService.getInstance().queryDynamicObjectById("hrpi_empposorgrel", hrpiEmpposorgrelId, null);
    }

    /**
     * 业务单据中聘免关系ID不存在时，用任职关系和批次号匹配聘免关系数据
     */
    private long mateAppointRemoveRelDeal(DynamicObject hrpiEmpposorgrel, DynamicObject billSourceDyn,
                                          Map<String, Long> perInfoWithHrpiEmpposorgrel, String dispbatchNum, Long chgCategoryId) {
        // Stays 0 when nothing matches and the bill is not an onboarding bill, and that 0 is what
        // the caller passes on.
        long cadreType = 0;
        //通过任职关系和批次号匹配聘免关系
        Map<String, DynamicObject> appRemRelByEmpposorgrels = APPREM_APPLICATION_SERVICE
                .findAppRemRelByEmpposorgrel(hrpiEmpposorgrel, dispbatchNum);
        //如果是入职类单据则需要再去匹配一次失效的
        if (CollectionUtils.isEmpty(appRemRelByEmpposorgrels)
                && (ONBRD_CATEGORYID.equals(chgCategoryId) || ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId))) {
            //匹配失效的聘免关系
            appRemRelByEmpposorgrels = APPREM_APPLICATION_SERVICE
                    .findInvalidAppRemRelByEmpposorgrel(hrpiEmpposorgrel, dispbatchNum);
            // For onboarding with no active match, any invalid relations matching the same
            // relation and batch are re-enabled and the method returns early, taking the cadre
            // type from the bill's cadretype_id rather than from a relation.
            if (!CollectionUtils.isEmpty(appRemRelByEmpposorgrels)) {
                //将获取到的聘免关系全部变为生效状态
                DynamicObject[] appRemRelDOArr = appRemRelByEmpposorgrels.values()
                        .toArray(new DynamicObject[0]);
                // Every matched relation in the map is re-enabled, not only the appremrel entry
                // used in the active path below.
                APPREM_APPLICATION_SERVICE.ableAppointRemoveRel(appRemRelDOArr, hrpiEmpposorgrel,
                        chgCategoryId);
                //将最新的干部信息同步到员工信息表中,并判断最新的干部信息是否变化
                boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE
                        .updateEmployeeLatestCadre(hrpiEmpposorgrel.getLong("employee_id"),
                                hrpiEmpposorgrel.getLong("employee.globalperson.id"));
                //入职类单据，干部类别从单据获取
                cadreType = billSourceDyn.getLong("cadretype_id");
                // Cadre write-back and filing both use code "1" here, since only onboarding bills
                // reach this block.
                INNER_COORDINATE_APPLICATION_SERVICE
                        .cadmAppRemCadreConsumerApi(0l, "1", isChangeCadreInfo,
                                perInfoWithHrpiEmpposorgrel);
                INNER_COORDINATE_APPLICATION_SERVICE
                        .cadmAppRemBakCadreConsumerApi(0L, "1",
                                perInfoWithHrpiEmpposorgrel, cadreType);
                // With no invalid match either, the map stays empty and the onboarding bill falls
                // to the else branch below, which creates a new relation.
                return cadreType;
            }
        }
        // The active-match path uses only the map's "appremrel" entry.
        if (!MapUtils.isEmpty(appRemRelByEmpposorgrels)) {
            DynamicObject appRemRelByEmpposorgrel = appRemRelByEmpposorgrels
                    .get("appremrel");
            LOGGER.info("CoordinationService findAppRemRelByEmpposorgrel is not null");
            //干部类别
            cadreType = appRemRelByEmpposorgrel.getLong("cadrecat.id");
            LOGGER.info("CoordinationService findAppRemRelByEmpposorgrel cadreType:{}", cadreType);
            LOGGER.info("CoordinationService updateAppointRemoveRelWithHrBill hrpiEmpposorgrelId:{}", hrpiEmpposorgrel.getPkValue());
            //用变化后的任职关系更新聘免关系
            APPREM_APPLICATION_SERVICE.updateAppointRemoveRelWithHrBill(hrpiEmpposorgrel,
                    appRemRelByEmpposorgrel, chgCategoryId);
            //将最新的干部信息同步到员工信息表中
            boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE
                    .updateEmployeeLatestCadre(hrpiEmpposorgrel.getLong("employee.id"),
                            hrpiEmpposorgrel.getLong("employee.globalperson.id"));
            // Same category-to-code mapping as in updateAppointRemoveRelWhenIDNotNull.
            String eventSource = getEventSource(chgCategoryId);
            //反写干部信息
            INNER_COORDINATE_APPLICATION_SERVICE.cadmAppRemCadreConsumerApi(0l, eventSource,
                    isChangeCadreInfo, perInfoWithHrpiEmpposorgrel);
            // 更新干部备案
            if (ONBRD_CATEGORYID.equals(chgCategoryId) || ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) {
                // Filing with the relation's cadre category is sent only for onboarding; other
                // categories return that category for transferNoticeBakCadre.
                INNER_COORDINATE_APPLICATION_SERVICE
                        .cadmAppRemBakCadreConsumerApi(0L, "1",
                                perInfoWithHrpiEmpposorgrel, cadreType);
            }
        } else {
            // With no match, only onboarding bills create a relation from the bill; part-time
            // apply and transfer bills return 0 and make no calls.
            if (ONBRD_CATEGORYID.equals(chgCategoryId) || ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) {
                // 新增聘免关系
                APPREM_APPLICATION_SERVICE
                        .createAppointRemoveRelWithOnBrd(billSourceDyn, hrpiEmpposorgrel);
                boolean isChangeCadreInfo = APPREM_APPLICATION_SERVICE
                        .updateEmployeeLatestCadre(hrpiEmpposorgrel.getLong("employee.id"),
                                hrpiEmpposorgrel.getLong("employee.globalperson.id"));
                //入职类
                cadreType = billSourceDyn.getLong("cadretype_id");
                INNER_COORDINATE_APPLICATION_SERVICE
                        .cadmAppRemCadreConsumerApi(0l, "1", isChangeCadreInfo,
                                perInfoWithHrpiEmpposorgrel);
                INNER_COORDINATE_APPLICATION_SERVICE
                        .cadmAppRemBakCadreConsumerApi(0L, "1",
                                perInfoWithHrpiEmpposorgrel, cadreType);
            }
        }
        // Reached by the active-match path and the create path; the invalid-match path returned
        // earlier.
        LOGGER.info("CoordinationService mateAppointRemoveRelDeal cadreType:{}", cadreType);
        return cadreType;
    }

    // 只有调任类型的单据才要调用此来源的接口
    private void transferNoticeBakCadre(Map<String, Long> perInfoWithHrpiEmpposorgrel,
                                        Long chgCategoryId, Long cadreType) {
        // Sends the filing call even when cadreType is 0; for example, TRANSFERIN with no matched
        // relation sends code "7" with type 0.
        if (TRANSFERIN_CATEGORYID.equals(chgCategoryId) || TRANSFEROUT_CATEGORYID.equals(chgCategoryId)) {
            String eventSource = TRANSFERIN_CATEGORYID.equals(chgCategoryId) ? "7" : "6";
            INNER_COORDINATE_APPLICATION_SERVICE
                    .cadmAppRemBakCadreConsumerApi(0L, eventSource,
                            perInfoWithHrpiEmpposorgrel, cadreType);
        }
    }


    /**
     * Builds the person map from the quit bill's employee fields, using the same keys as
     * getPerInfoWithHrpiEmpposorgrel so the services get one shape; null is returned only for an
     * empty bill.
     */
    private Map<String, Long> getPerInfoWithQuitApply(DynamicObject htmQuitapplybasebill) {
        if (HRObjectUtils.isEmpty(htmQuitapplybasebill)) {
            return null;
        }
        //人员信息：员工id和全局人员id
        Map<String, Long> perInfo = new HashMap<>(16);
        perInfo.put("employeeId", htmQuitapplybasebill.getLong("bb_em_tid.id"));
        perInfo.put("globalPersonId", htmQuitapplybasebill.getLong("bb_em_tid.globalperson.id"));
        return perInfo;
    }

    /**
     * Maps a category constant to the event-source code sent with cadre write-backs, and returns
     * null for any other category.
     */
    private String getEventSource(Long chgCategoryId) {
        if (ONBRD_CATEGORYID.equals(chgCategoryId) || ONBRD_AGAIN_CATEGORYID.equals(chgCategoryId)) {
            return "1";
        }
        if (QUITAPPLY_CATEGORYID.equals(chgCategoryId)) {
            return "5";
        }
        if (PARTTIMEAPPLY_CATEGORYID.equals(chgCategoryId)) {
            return "8";
        }
        if (TRANSFERIN_CATEGORYID.equals(chgCategoryId)) {
            return "7";
        }
        if (TRANSFEROUT_CATEGORYID.equals(chgCategoryId)) {
            return "6";
        }
        if (PARTTIMEEND_CATEGORYID.equals(chgCategoryId)) {
            return "9";
        }
        return null;
    }

    /**
     * Builds the globalPersonId and employeeId map from the relation's employee; null is returned
     * only for an empty relation.
     */
    private Map<String, Long> getPerInfoWithHrpiEmpposorgrel(DynamicObject hrpiEmpposorgrel) {
        if (HRObjectUtils.isEmpty(hrpiEmpposorgrel)) {
            return null;
        }
        //人员信息：全局人员id和员工id
        Map<String, Long> perInfo = new HashMap<>(16);
        perInfo.put("globalPersonId", hrpiEmpposorgrel.getLong("employee.globalperson.id"));
        perInfo.put("employeeId", hrpiEmpposorgrel.getLong("employee.id"));
        return perInfo;
    }
}
