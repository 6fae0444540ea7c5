/*
 * Keeps registration records (soecadm_appremreg) and their child records (soecadm_apprem, linked
 * by appremregid) in step, and builds the text and workflow views shown for them. Status methods
 * first write one child. They then re-read every sibling through QUERY_SERVICE, and they change
 * the parent only when all siblings agree, so each child write must finish before its sibling
 * check. The display methods group children by registration and render company/org/position text
 * through putNameMap and castNameMap2String. They also build resume text through AppointUtils and
 * merge per-type workflow nodes into one display node. State is shared through the static helpers
 * and services, and through the instance list updateVidProperties, which the constructor fills for
 * updateVid.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.workflow.engine.dynprocess.freeflow.WFBillSetting;
import kd.bos.workflow.engine.dynprocess.freeflow.WFFlowNode;
import kd.bos.workflow.engine.dynprocess.freeflow.WFUserTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soecadm.business.extpoint.IGenerateAppRemPositionExtPlugin;
import kd.sdk.sihc.soecadm.business.internal.ActivityGroupInsSupport;
import kd.sdk.sihc.soecadm.business.internal.WorkFlowManageSupport;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormDomainServiceImp;
import kd.sihc.soebs.business.domain.appointeditor.AppointUtils;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import kd.sihc.soecadm.business.application.external.WorkFlowExternalService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.conf.AppRemAffairsConfigService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.formservice.AppRemRegFormService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.util.JudgeFilterServiceHelper;
import kd.sihc.soecadm.business.vid.UpdateVidService;
import kd.sihc.soecadm.business.vid.bo.UpdateVidEntryBDProp;
import kd.sihc.soecadm.business.vid.bo.UpdateVidProperty;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.dto.appremreg.PositionInfo;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The only per-instance state is updateVidProperties. Every constructor call rebuilds that list,
 * and this includes the instance that setWorkFlowNodeInfos creates on each call.
 */
public class AppRemRegService implements AppRemRegConstants {
    private static final Log LOG = LogFactory.getLog(AppRemRegService.class);
    /**
     * 查询服务
     */
    private static final AppRemRegQueryService QUERY_SERVICE = ServiceFactory.getService(AppRemRegQueryService.class);
    /**
     * 事务配置表domainService
     */
    private static final AppRemAffairsConfigService affairsConfigService = ServiceFactory.getService(AppRemAffairsConfigService.class);
    /**
     * Reads and writes the parent registration records. Some methods in this class also pass child
     * arrays to this helper for saving.
     */
    private static final HRBaseServiceHelper appRemRegServiceHelper = new HRBaseServiceHelper("soecadm_appremreg");
    /**
     * Reads and writes the child records, which point back to their registration through the field
     * appremregid.
     */
    private static final HRBaseServiceHelper appRemServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
    private static final AppEdiFormDomainServiceImp APP_EDI_FORM_DOMAIN_SERVICE = new AppEdiFormDomainServiceImp();
    /**
     * Shared by updateAppRemEffect to find, terminate and stop the affair bills tied to a
     * registration.
     */
    private static final AppRemAffairsService appRemAffairsService = new AppRemAffairsService();

    /**
     * Pairs a base data field with the entry entity that holds it. initUpdateVidProperties fills
     * it once per instance, and updateVid reads it unchanged.
     */
    private List<UpdateVidProperty> updateVidProperties;

    public AppRemRegService() {
        super();
        // Must run before updateVid is used, because updateVid passes this list straight to
        // UpdateVidService.
        initUpdateVidProperties();
    }

    //更新任免任职人岗属性字段信息
    public void updateAppPositionInfo(List<DynamicObject> dynamicObjects) {
        //查询出所有的任免任职记录
        List<Long> appRemIdList = dynamicObjects.stream().map(dy -> dy.getLong("appremid")).collect(Collectors.toList());
        // The loaded order need not match the input order, so updateAppRemInfo matches each source
        // row to a child by id and not by position.
        DynamicObject[] appRemInfoDOArr = QUERY_SERVICE.getAppRemInfosById(appRemIdList);

        // Copying is done in memory before the transaction opens, so only the save runs inside the
        // transaction.
        updateAppRemInfo(dynamicObjects, appRemInfoDOArr);
        // The transaction is named after this method. A failure inside it is marked for rollback,
        // logged and rethrown to the caller.
        try (TXHandle txHandle = TX.required("AppRemRegService.updateAppPositionInfo")) {
            try {
                appRemServiceHelper.save(appRemInfoDOArr);
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("AppRemRegService.updateAppPositionInfo error: ", e);
                throw e;
            }
        }
    }

    /**
     * For each source row it does a linear search for the child whose id equals the row's
     * appremid, and it updates only the first match. A row with no matching child is silently
     * skipped. The cost is source rows times children, e.g. 50 rows against 50 children means 2500
     * id comparisons.
     */
    private void updateAppRemInfo(List<DynamicObject> dynamicObjects, DynamicObject[] appRemInfoDOArr) {
        for (DynamicObject dynamicObject : dynamicObjects) {
            long appRemId = dynamicObject.getLong("appremid");

            Arrays.stream(appRemInfoDOArr).filter(appRemInfoDO -> appRemInfoDO.getLong("id") == appRemId).
                    findFirst().
                    ifPresent(appRemInfoDO -> {
                        appRemInfoDO.set("company", dynamicObject.get("company"));
                        // The source field is named adminorg, but on the child record it is stored
                        // as department. Every other copied field keeps the same name on both
                        // sides.
                        appRemInfoDO.set("department", dynamicObject.get("adminorg"));
                        appRemInfoDO.set("job", dynamicObject.get("job"));
                        appRemInfoDO.set("position", dynamicObject.get("position"));
                        appRemInfoDO.set("joblevel", dynamicObject.get("joblevel"));
                        appRemInfoDO.set("jobgrade", dynamicObject.get("jobgrade"));
                        appRemInfoDO.set("cadrecategory", dynamicObject.get("cadrecategory"));

                        appRemInfoDO.set("postpattern", dynamicObject.get("postpattern"));
                        appRemInfoDO.set("ismainpost", dynamicObject.get("ismainpost"));
                        appRemInfoDO.set("postype",
                                dynamicObject.get("postype"));
                    });
        }
    }

    //更新任免任职状态为完成
    public void updateAppRemComplete(DynamicObject appRemInfo) {
        // The caller's object is changed in place and then written, so the caller sees the new
        // status as well.
        appRemInfo.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());
        LOG.info("updateAppRemComplete appRemInfo appremstatus:{}, appRemid:{}",
                AppRemStatusEnum.APPREM_DONE.getKey(), appRemInfo.getPkValue());
        appRemServiceHelper.updateOne(appRemInfo);
    }

    //更新任免任职登记状态（如果该任免任职登记下的任免任职全为完成，更新任免任职登记状态为完成）
    public void updateAppRemRegComplete(DynamicObject appRemInfo) {
        //根据appRemInfo查询appRemReg信息
        Long appRemRegId = appRemInfo.getLong("appremregid");
        // Siblings are re-read from storage, so the current child's done status must already be
        // written, for example by updateAppRemComplete, or it will count as not done.
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        // The flag starts true and any child that is not done clears it. For statuses [done, done,
        // ongoing] it ends false and the registration is left as it is. An empty child array
        // leaves it true, so the registration is marked done.
        boolean flag = true;
        for (DynamicObject dynamicObject : appRemInfos) {
            if (!AppRemStatusEnum.APPREM_DONE.getKey().equals(dynamicObject.getString("appremstatus"))) {
                flag = false;
                LOG.info("updateAppRemComplete appRemInfo is not done appremstatus:{}, appRemId:{}",
                        dynamicObject.getString("appremstatus"), dynamicObject.getPkValue());
            }
        }
        if (flag) {
            // Reloaded by id instead of being taken from the child, so the status change is
            // applied to the stored registration record.
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            appRemRegInfo.set("appremstatus", AppRemStatusEnum.APPREM_DONE.getKey());
            appRemRegServiceHelper.updateOne(appRemRegInfo);
            LOG.info("updateAppRemComplete appRemRegInfo appremstatus:{}, appRemRegId:{}",
                    AppRemStatusEnum.APPREM_DONE.getKey(), appRemRegId);
            //更新动态表单相关信息
            APP_EDI_FORM_DOMAIN_SERVICE.updateProcessByAppremStatus(appRemRegInfo.getString("billno"), //任免任职动态表单实例编号
                    AppRemStatusEnum.APPREM_DONE.getKey());
            //修改外部人员状态
            if ("1".equals(appRemRegInfo.getString("persource"))) {
                LOG.info("updateAppRemComplete updateOuterByAppremEnd");
                APP_EDI_FORM_DOMAIN_SERVICE.updateOuterByAppremEnd(appRemRegInfo.getString("billno"), //任免任职动态表单实例编号
                        appRemRegInfo.getLong("creator.id"), //动态表单创建人
                        appRemRegInfo.getLong("appremper.id"));//任免任职人员rowId
            }
        }
    }

    //自动生效
    public void updateAppRemEffect(DynamicObject appRemInfo) {
        //根据任免任职信息，更新状态
        appRemInfo.set("validstatus", AppRemValidStatusEnum.VALID_DONE.getKey());
        // The child is written before siblings are queried, so the child itself counts as done in
        // the check below.
        appRemServiceHelper.updateOne(appRemInfo);
        LOG.info("updateAppRemEffect appRemInfo validstatus:{}, appRemId:{}",
                AppRemValidStatusEnum.VALID_DONE.getKey(), appRemInfo.getPkValue());
        //根据appRemInfo查询appRemReg信息
        Long appRemRegId = appRemInfo.getLong("appremregid");
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        boolean flag = true;
        for (DynamicObject dynamicObject : appRemInfos) {
            // Every sibling must be in VALID_DONE. One child still waiting keeps the registration
            // and its affair bills unchanged.
            if (!AppRemValidStatusEnum.VALID_DONE.getKey().equals(dynamicObject.getString("validstatus"))) {
                LOG.info("updateAppRemEffect appRemInfo validstatus is not done validstatus:{}, appRemId:{}",
                        dynamicObject.getString("validstatus"), dynamicObject.getPkValue());
                flag = false;
            }
        }
        if (flag) {
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            appRemRegInfo.set("validstatus", AppRemValidStatusEnum.VALID_DONE.getKey());
            // 调动状态为A或B时清空调动状态
            String status = appRemRegInfo.getString("movestatus");
            // Only the literal values "A" and "B" are cleared to null. Any other movestatus, such
            // as "C", is saved unchanged together with the new validity.
            if (HRStringUtils.equals(status, "A")
                    || HRStringUtils.equals(status, "B")) {
                appRemRegInfo.set("movestatus", null);
            }
            appRemRegServiceHelper.updateOne(appRemRegInfo);
            //查询业务事务单据，改变状态
            QFilter employeeFilter = new QFilter("bb_em_tid", "=", appRemRegInfo.getLong("employee.id"));
            QFilter sourceFilter = new QFilter("source", "=", AppRemAffairsSourceEnum.CROSSVALID_NOEFFECT.getNumber());
            QFilter appRemRegFilter = new QFilter("appremregid", "=", appRemRegInfo.getLong("id"));
            DynamicObject[] queryBills = appRemAffairsService.queryBills(new QFilter[]{employeeFilter, sourceFilter, appRemRegFilter});
            // Bills are first terminated and then given VALID_STOP as their valid status. Both
            // calls get the same array, which was loaded once.
            appRemAffairsService.terminateAppRemAffairs(queryBills);
            appRemAffairsService.updateBillsValidStatus(queryBills, AppRemValidStatusEnum.VALID_STOP);

        }
    }

    /**
     * 跨期时更新任免任职的任免状态为有效状态
     *
     * @param appRemInfoList 任免信息列表
     */
    public void updateAppRemValidWait(List<DynamicObject> appRemInfoList) {
        // Each element is handled on its own. Every call re-reads its siblings and may write the
        // registration again, so n children of one registration can cause up to n registration
        // writes.
        appRemInfoList.forEach(this::updateAppRemValidWait);
    }

    //跨期
    public void updateAppRemValidWait(DynamicObject appRemInfo) {
        appRemInfo.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
        // The write happens before the sibling query, so this child already reads as waiting.
        appRemServiceHelper.updateOne(appRemInfo);
        LOG.info("updateAppRemValidWait appRemInfo validstatus:{}, appRemId:{}",
                AppRemValidStatusEnum.VALID_WAIT.getKey(), appRemInfo.getPkValue());
        //根据appRemInfo查询appRemReg信息
        Long appRemRegId = appRemInfo.getLong("appremregid");
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        boolean flag = true;
        for (DynamicObject dynamicObject : appRemInfos) {
            /*
             * 状态为0和1均可做适用，因为当修改适用日期后需要可以再次做适用
             */
            String validStatus = dynamicObject.getString("validstatus");
            // Done siblings are accepted as well. For example, siblings [done, wait] still move
            // the registration to VALID_WAIT, even though one child is already in effect.
            if (!(AppRemValidStatusEnum.VALID_WAIT.getKey().equals(validStatus)
                    || AppRemValidStatusEnum.VALID_DONE.getKey().equals(validStatus))) {
                LOG.info("updateAppRemValidWait appRemInfo validstatus is not wait validstatus:{}, appRemId:{}",
                        dynamicObject.getString("validstatus"), dynamicObject.getPkValue());
                flag = false;
            }
        }
        if (flag) {
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            appRemRegInfo.set("validstatus", AppRemValidStatusEnum.VALID_WAIT.getKey());
            appRemRegServiceHelper.updateOne(appRemRegInfo);
        }
    }

    //终止
    public void updateAppRemTermination(DynamicObject appRemRegInfo) {
        // A registration that is already done keeps its status. Any other status, including
        // ongoing or empty, becomes APPREM_STOP. Validity follows the same rule against
        // VALID_DONE.
        if (!AppRemStatusEnum.APPREM_DONE.getKey().equals(appRemRegInfo.getString("appremstatus"))) {
            appRemRegInfo.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
        }
        if (!AppRemValidStatusEnum.VALID_DONE.getKey().equals(appRemRegInfo.getString("validstatus"))) {
            appRemRegInfo.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
        }
        appRemRegServiceHelper.updateOne(appRemRegInfo);
        //根据appRemRegInfo查询appRem信息
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegInfo.getLong("id"));
        // Children get the same two rules as the registration. For example, a child that is done
        // but whose validity is waiting ends as done and VALID_STOP.
        for (DynamicObject appRemDynObj : appRemInfos) {
            if (!AppRemStatusEnum.APPREM_DONE.getKey().equals(appRemDynObj.getString("appremstatus"))) {
                appRemDynObj.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
            }
            if (!AppRemValidStatusEnum.VALID_DONE.getKey().equals(appRemDynObj.getString("validstatus"))) {
                appRemDynObj.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
            }
        }
        appRemRegServiceHelper.update(appRemInfos);
    }

    //重新提交更新对应appRem的任免任职人员信息
    public void updateAppRemPer(Long appRemRegId, Long appRemPerId) {
        //根据appRemRegId获取对应appRem信息，更新人员信息
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        for (DynamicObject appRemDynObj : appRemInfos) {
            // Every child of the registration is set to the same person id, with no filter by type
            // or status.
            appRemDynObj.set("appremper", appRemPerId);
        }
        appRemRegServiceHelper.update(appRemInfos);
    }

    //根据appRemReg信息获取是否完成或终止
    public boolean getAppRemIsComTer(Long appRemRegId) {
        // Returns true as soon as at least one child has status "C" or "D", and the loop keeps
        // running to the end without changing the result. A registration with no children gives
        // false.
        boolean flag = false;
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegId);
        for (DynamicObject dynamicObject : appRemInfos) {
            //如果有完成或终止字段
            if ("C".equals(dynamicObject.getString("appremstatus"))
                    || "D".equals(dynamicObject.getString("appremstatus"))) {
                flag = true;
            }
        }
        return flag;
    }

    //更新任免任职记录为调动完成
    public void updateAppRemMobCom(List<Long> appRemRegIds) {
        // Ids with no stored registration are skipped. Every registration that was found gets
        // movestatus "C", whatever its current value.
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        for (DynamicObject appRemRegInfo : appRemRegInfos) {
            appRemRegInfo.set("movestatus", "C");
        }
        appRemRegServiceHelper.update(appRemRegInfos);
    }

    //更新任免任职记录为调动完成
    public void updateAppRemMobCom(Long appRemRegId) {
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
        appRemRegInfo.set("movestatus", "C");
        // Unlike the batch overload, which uses update, this one writes through updateDataOne.
        appRemRegServiceHelper.updateDataOne(appRemRegInfo);
    }

    //更新任免任职记录为正在调动
    public void updateAppRemMobInfo(PositionInfo positionInfo) {
        // Copies the target company, org, post pattern, position, job, grade, level and cadre
        // category into the m-prefixed fields. It also sets the actual transfer date and puts
        // movestatus to "B".
        LOG.info("AppRemReg.updateAppRemMobInfo.positionInfo{}", positionInfo);
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(positionInfo.getAppRemRegId());
        appRemRegInfo.set("mcompany", positionInfo.getCompany());
        appRemRegInfo.set("morg", positionInfo.getOrg());
        appRemRegInfo.set("mpostpattern", positionInfo.getPostPattern());
        appRemRegInfo.set("mposition", positionInfo.getPosition());
        appRemRegInfo.set("mjob", positionInfo.getJob());
        appRemRegInfo.set("acttrandate", positionInfo.getActTranDate());
        appRemRegInfo.set("movestatus", "B");
        appRemRegInfo.set("mjobgrade", positionInfo.getJobGrade());
        appRemRegInfo.set("mjoblevel", positionInfo.getJobLevel());
        appRemRegInfo.set("mcadrecategory", positionInfo.getCadreCategory());
        appRemRegServiceHelper.updateOne(appRemRegInfo);
    }

    //更新实际生效日期
    public void updateEffectDateInfo(List<EffectInfo> effectInfos) {
        //更新appRem的生效日期
        List<Long> appRemIds = effectInfos.stream().map(EffectInfo::getAppRemId).collect(Collectors.toList());
        // Step one sets effectdate on each matching child and writes back into each EffectInfo its
        // registration id, entry id, type and employee id. Step two depends on that write-back to
        // find the registrations and entry rows.
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfosById(appRemIds);
        for (DynamicObject appRemInfo : appRemInfos) {
            for (EffectInfo effectInfo : effectInfos) {
                if (appRemInfo.getLong("id") == effectInfo.getAppRemId()) {
                    appRemInfo.set("effectdate", effectInfo.getEffectDate());
                    effectInfo.setAppRemRegId(appRemInfo.getLong("appremregid"));
                    effectInfo.setEntId(appRemInfo.getLong("appremregentid"));
                    effectInfo.setAppRemType(appRemInfo.getString("appremtype"));
                    // A child with no employee reference records 0 as the employee id.
                    effectInfo.setEmployee(appRemInfo.getDynamicObject("employee") != null ? appRemInfo.getDynamicObject("employee").getLong("id") : 0L);
                }
            }
        }
        appRemServiceHelper.update(appRemInfos);

        //更新appRemReg的生效日期
        List<Long> appRemRegIds = effectInfos.stream().map(EffectInfo::getAppRemRegId).collect(Collectors.toList());
        DynamicObject[] appRemRegInfo = QUERY_SERVICE.getAppRemRegInfos(appRemRegIds);
        for (DynamicObject appRemDynObj : appRemRegInfo) {
            // Gathers every EffectInfo that belongs to this registration, so one registration can
            // get several entry dates in a single pass.
            List<EffectInfo> regEffectInfos = getAppRemEffInfo(appRemDynObj.getLong("id"), effectInfos);
            if (!HRCollUtil.isEmpty(regEffectInfos)) {
                for (EffectInfo regEffectInfo : regEffectInfos) {
                    // Type "1" sets aacteffdate on the aentryentity row whose id equals the entry
                    // id. Any other type sets racteffdate on the matching rentryentity row. A
                    // missing row changes nothing.
                    if ("1".equals(regEffectInfo.getAppRemType())) {  //判断是任还是免
                        DynamicObjectCollection dynObjColl = appRemDynObj.getDynamicObjectCollection("aentryentity");
                        dynObjColl.stream().filter(dyn -> dyn.getLong("id") == regEffectInfo.getEntId()).forEach(dyn -> dyn.set("aacteffdate", regEffectInfo.getEffectDate()));
                    } else {
                        DynamicObjectCollection dynObjColl = appRemDynObj.getDynamicObjectCollection("rentryentity");
                        dynObjColl.stream().filter(dyn -> dyn.getLong("id") == regEffectInfo.getEntId()).forEach(dyn -> dyn.set("racteffdate", regEffectInfo.getEffectDate()));
                    }
                }
            }
        }
        appRemRegServiceHelper.update(appRemRegInfo);

    }

    private List<EffectInfo> getAppRemEffInfo(Long appRemRegId, List<EffectInfo> effectInfos) {
        // Compares with equals on the EffectInfo's registration id, which must be filled in for
        // every element.
        return effectInfos.stream().filter(info -> info.getAppRemRegId().equals(appRemRegId)).collect(Collectors.toList());
    }

    //更新换届对应的免职信息
    public void updateAssNumberId(Long appRemRegId, Long appRemPerId) {
        //根据appRemPerId获取对应人员免职的数据id
        Long perRemId = QUERY_SERVICE.getPerRemInfo(appRemPerId);
        // A null result means no matching removal exists, and then neither registration is
        // changed.
        if (perRemId != null) {
            //根据appRemRegId获取对应的任职的数据，更新assNumberId
            DynamicObject appInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
            // The two registrations end up pointing at each other: the appointment stores the
            // removal id and the removal stores the appointment id. Both are saved in one update
            // call.
            appInfo.set("assnumberid", perRemId);
            //更新对应免职的assNumberId
            DynamicObject remInfo = QUERY_SERVICE.getAppRemRegInfo(perRemId);
            remInfo.set("assnumberid", appRemRegId);
            appRemRegServiceHelper.update(new DynamicObject[]{appInfo, remInfo});
        }
    }

    //根据appRemRegId删除对应的appRem信息
    public void deleteAppRemInfo(Long appRemRegId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");
        QFilter qFilter = new QFilter("appremregid", "=", appRemRegId);
        // Removes every child of the registration in one filtered delete, whatever its status.
        hrBaseServiceHelper.deleteByFilter(new QFilter[]{qFilter});
    }

    private void initUpdateVidProperties() {
        // Holds 16 entries, which are the company, org, position and job fields of the four entry
        // entities with the prefixes i, r, a and c.
        updateVidProperties = new ArrayList<>(30);
        updateVidProperties.add(new UpdateVidEntryBDProp("icompany", "ientryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("iorg", "ientryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("iposition", "ientryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("ijob", "ientryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rcompany", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rorg", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rposition", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("rjob", "rentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("acompany", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("aorg", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("aposition", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("ajob", "aentryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("ccompany", "centryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("corg", "centryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("cposition", "centryentity"));
        updateVidProperties.add(new UpdateVidEntryBDProp("cjob", "centryentity"));
    }

    /**
     * 任免任职vid更新
     *
     * @param appRemRegDOArr 任免任职对象
     */
    public void updateVid(DynamicObject[] appRemRegDOArr) {
        UpdateVidService service = UpdateVidService.getInstance();
        // The same property list is used on every call. Registrations passed here must carry the
        // four entry entities named in the list.
        service.updateVid(updateVidProperties, appRemRegDOArr);
    }

    /**
     * 批量更新所有字段
     *
     * @param dynamicObjects 动态实体
     */
    public void batchUpdateAll(DynamicObject[] dynamicObjects) {
        // Saves the objects exactly as given. Nothing is reloaded or merged.
        appRemRegServiceHelper.update(dynamicObjects);
    }

    public void updateAppRemTerminations(DynamicObject[] appRemRegInfos) {
        // All registrations in the batch get the same terminator user and the same termination
        // time.
        Long userId = RequestContext.get().getCurrUserId();
        Arrays.stream(appRemRegInfos).forEach(obj -> {
            //更改终止时间和操作人，根据状态更改任免任职和任免任职登记信息的生效状态和执行状态
            obj.set("terminationdate", new Date());
            obj.set("terminator", userId);
            //当且仅当任免状态为执行中时才改为终止
            if(AppRemStatusEnum.APPREM_ONGOING.getKey().equals(obj.getString("appremstatus"))){
                obj.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
            }
            if (!AppRemValidStatusEnum.VALID_DONE.getKey().equals(obj.getString("validstatus"))) {
                obj.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
            }
        });
        appRemRegServiceHelper.update(appRemRegInfos);
        //根据appRemRegInfo查询appRem信息
        List<Long> appRemRegIds = Arrays.stream(appRemRegInfos).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        // One query loads the children of every registration in the batch.
        DynamicObject[] appRemInfos = QUERY_SERVICE.getAppRemInfos(appRemRegIds);
        for (DynamicObject appRemDynObj : appRemInfos) {
            // Children use narrower rules than the registration: status stops only from ongoing,
            // and validity stops only from VALID_WAIT. For example, a child with an empty validity
            // keeps it, while its registration gets VALID_STOP.
            if (AppRemStatusEnum.APPREM_ONGOING.getKey().equals(appRemDynObj.getString("appremstatus"))) {
                appRemDynObj.set("appremstatus", AppRemStatusEnum.APPREM_STOP.getKey());
            }
            //生效状态为待生效时才改为终止
            if (AppRemValidStatusEnum.VALID_WAIT.getKey().equals(appRemDynObj.getString("validstatus"))) {
                appRemDynObj.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
            }
        }
        appRemRegServiceHelper.update(appRemInfos);
    }

    /**
     * 根据雇员id终止任免任职
     *
     * @param employeeId 雇员rowid
     */
    public void terminateAppRemWithEmployeeId(Long employeeId) {

        // Registrations are terminated one by one through the application service with
        // TERMINATE_DEPART. No registrations means nothing is done.
        DynamicObject[] appRemRegInfosWithPersonId = QUERY_SERVICE.getAppRemRegInfosWithEmployeeId(employeeId);
        AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();

        for (DynamicObject dynamicObject : appRemRegInfosWithPersonId) {
            appRemRegApplicationService.updateAppRemRegTermination(dynamicObject, AppRemTerminateTypeEnum.TERMINATE_DEPART);
        }

    }

    public void checkExistFullTimeAppRemWithPersonId(Long globalPersonId, Long selfRegId) {

        // selfRegId is passed to the query together with the person id. Each returned id is
        // reloaded and then terminated with TERMINATE_AUTOMATIC.
        List<Long> fullTimeAppRemInfosWithPersonId = QUERY_SERVICE.getFullTimeAppRemRegInfosWithPersonId(globalPersonId, selfRegId);
        AppRemRegApplicationService appRemRegApplicationService = new AppRemRegApplicationService();
        for (Long fllTimeAppRemInfoId : fullTimeAppRemInfosWithPersonId) {
            DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(fllTimeAppRemInfoId);
            appRemRegApplicationService.updateAppRemRegTermination(appRemRegInfo, AppRemTerminateTypeEnum.TERMINATE_AUTOMATIC);
        }

    }

    /**
     * Returns the position name when postpattern is "1" and the job name for any other non-empty
     * pattern. When the pattern is empty or the chosen reference is empty, it falls back to the
     * cadre category name. For example, pattern "2" with no job gives cadrecategory.name.
     */
    public String getAppRemJobInfo(DynamicObject appRemInfo) {
        Object postPatternObj = appRemInfo.get("postpattern");
        String fieldChoose;
        if (!HRObjectUtils.isEmpty(postPatternObj)) {
            String postPattern = (String) postPatternObj;
            if (StringUtils.equals(postPattern, "1")) {
                fieldChoose = "position";
            } else {
                fieldChoose = "job";
            }
            DynamicObject dynamicObject = appRemInfo.getDynamicObject(fieldChoose);
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                return dynamicObject.getString("name");
            }
        }
        return appRemInfo.getString("cadrecategory.name");
    }

    /**
     * 获取任免任职登记单对应的事务类型
     *
     * @param bill 任免任职登记单
     * @return 任免任职登记单对应的事务类型
     */
    public String getAppRemRegAffairstype(DynamicObject bill) {
        // radiogroup "1" gives "1" and "2" gives "0". For "3" the result is "1" only if some scene
        // matches the bill. Any other value, including empty, inverts that: for example radiogroup
        // "4" with a matching scene gives "0".
        DynamicObject config = affairsConfigService.getConfig();
        String radiogroup = config.getString("radiogroup");
        String result = "1";
        if (HRStringUtils.equals("1", radiogroup)) {
            result = "1";
        } else if (HRStringUtils.equals("2", radiogroup)) {
            result = "0";
        } else if (HRStringUtils.equals("3", radiogroup)) {
            //满足配置条件时为1
            boolean judge = judgeFromConfig(config, bill);
            if (judge) {
                result = "1";
            } else {
                result = "0";
            }
        } else {
            //不满足配置条件时为1
            boolean judge = judgeFromConfig(config, bill);
            if (!judge) {
                result = "1";
            } else {
                result = "0";
            }
        }
        return result;
    }

    /**
     * Scenes are checked in order and the first match returns true. An empty scene collection, or
     * scenes whose condition gives no filter, end in false.
     */
    private boolean judgeFromConfig(DynamicObject config, DynamicObject bill) {
        //判断任免事项生成配置表单
        DynamicObjectCollection senceColl = config.getDynamicObjectCollection("sence");
        for (DynamicObject sence : senceColl) {
            //先获取单据对应实体type 再根据序列化的json 生成过滤条件
            String condition = sence.getString("condition");
            // Each scene stores its filter as JSON. It is rebuilt into a FilterCondition and
            // converted into a QFilter against the metadata of the bill's own entity type, and the
            // bill is then judged in memory.
            FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(condition, FilterCondition.class);
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(bill.getDynamicObjectType().toString());
            QFilter qFilter = PermCommonUtil.getQFilterFromFilterCondition(entityType, filterCondition);
            if (qFilter != null) {
                // The Boolean result is unboxed here, so the helper must return a non-null value.
                Boolean result = JudgeFilterServiceHelper.judgeFilter(bill, qFilter);
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateAppPositionInfo4DispBatch(List<DynamicObject> dynamicObjects) {
        // Saves the given child objects directly, with none of the lookup or field copying that
        // updateAppPositionInfo does.
        appRemServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 根据任免任职登记id查询任免任职id
     *
     * @param appremregIds 任免任职登记id
     * @return 任免任职id
     */
    public List<Long> getAppremIdByAppremregIds(Set<Long> appremregIds) {
        QFilter qfAppremreg = new QFilter("appremregid", "in", appremregIds);
        // Queries children whose appremregid is in the set and returns only their ids, one per
        // child, so one registration can give several ids.
        DynamicObject[] query = appRemServiceHelper.query("id,appremregid", qfAppremreg.toArray());
        return Arrays.stream(query).map(obj -> obj.getLong("id")).collect(Collectors.toList());
    }

    public List<Long> getAppremregIdByOutPersonId(Long appremperId) {
        QFilter qfAppremper = new QFilter("appremper", "=", appremperId);
        // Returns the ids of every registration whose appremper is the given person id.
        DynamicObject[] objects = appRemRegServiceHelper.query("id,appremper", qfAppremper.toArray());
        return Arrays.stream(objects).map(obj -> obj.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 通过任免任职登记表id打开流程信息
     *
     * @param appRemRegId 任免任职登记id
     * @return flownode
     */
    public WFFlowNode getShowWFFlowNodeWithAppRemRegBillId(Long appRemRegId, String openSource) {
        AppRemRegQueryService service = ServiceFactory.getService(AppRemRegQueryService.class);
        // Type "1" children are appointments and type "2" children are removals. Children of any
        // other type are left out of both groups, but they are still passed to initInfoHandle and
        // to the progress lookup.
        DynamicObject[] appRemInfos = service.getAppRemInfos(appRemRegId);
        DynamicObject[] appInfos = Arrays.stream(appRemInfos).filter(appRemInfo -> "1".equals(appRemInfo.getString("appremtype"))).toArray(DynamicObject[]::new);
        DynamicObject[] remInfos = Arrays.stream(appRemInfos).filter(appRemInfo -> "2".equals(appRemInfo.getString("appremtype"))).toArray(DynamicObject[]::new);

        // Returns null when there is neither an appointment nor a removal child.
        if (ArrayUtils.isEmpty(appInfos) && ArrayUtils.isEmpty(remInfos)) {
            return null;
        }
        // Makes sure every child has an activity group instance before any workflow nodes are
        // queried.
        initInfoHandle(appRemInfos);
        WorkFlowExternalService workFlowExternalService = ServiceFactory.getService(WorkFlowExternalService.class);
        WorkFlowManageSupport workFlowService = ServiceFactory.getService(WorkFlowManageSupport.class);
        List<Long> frontActivityInProgress = new ArrayList<>(10);
        // When the source is "billSubmit" the progress list stays empty, so the status reset below
        // runs with no in-progress activities.
        if (!"billSubmit".equals(openSource)) {
            frontActivityInProgress = workFlowService.getFrontActivityInProgressOrTerminate(appRemInfos);
        }

        WFFlowNode appFlowNode = null;
        WFFlowNode remFlowNode = null;
        // Each group is handled the same way: query its nodes, annotate them, merge them, remove
        // submit and gateway nodes, and reset their statuses. The annotation must run before
        // merging, because it works on the separate per-child nodes.
        if (!ArrayUtils.isEmpty(appInfos)) {
            List<DynamicObject> appObjects = Lists.newArrayList(appInfos);
            List<WFFlowNode> appFlowNodes = workFlowExternalService.queryWFFlowNodes(appObjects);
            if (!CollectionUtils.isEmpty(appFlowNodes)) {
                setWorkFlowNodeInfos(appFlowNodes, appInfos);
                appFlowNode = workFlowService.mergeFlowNodeWithSameType(appFlowNodes, 1);
                workFlowService.removeSubmitAndGateWayNode(appFlowNode);
                workFlowService.resetFlowNodeStatusForConsistentProgress(appFlowNode, frontActivityInProgress);
            }
        }

        if (!ArrayUtils.isEmpty(remInfos)) {
            List<DynamicObject> remObjects = Lists.newArrayList(remInfos);
            List<WFFlowNode> remFlowNodes = workFlowExternalService.queryWFFlowNodes(remObjects);
            if (!CollectionUtils.isEmpty(remFlowNodes)) {
                setWorkFlowNodeInfos(remFlowNodes, remInfos);
                remFlowNode = workFlowService.mergeFlowNodeWithSameType(remFlowNodes, 1);
                workFlowService.removeSubmitAndGateWayNode(remFlowNode);
                workFlowService.resetFlowNodeStatusForConsistentProgress(remFlowNode, frontActivityInProgress);
            }
        }
        WFFlowNode showFlowNode;
        // When both groups have a node, they are merged across types. When only one has a node, it
        // is returned as it is. When neither has one, an error is logged and null is returned.
        if (appFlowNode != null && remFlowNode != null) {
            List<WFFlowNode> wfFlowNode = Lists.newArrayList(appFlowNode, remFlowNode);
            showFlowNode = workFlowService.mergeFlowNodeWithDifferentType(wfFlowNode);
        } else if (appFlowNode != null) {
            showFlowNode = appFlowNode;
        } else if (remFlowNode != null) {
            showFlowNode = remFlowNode;
        } else {
            LOG.error("ShowFlowPlugin all flownode is null");
            return null;
        }
        return showFlowNode;
    }


    /**
     * 批量生成查询/打印的任免任职生效岗位/拟免岗位/当前岗位的岗位名称的数据
     *
     * @param appremregIds 任免任职id
     * @return 拼接好拟任岗位/拟免岗位/当前岗位的岗位名称的map
     */
    public Map<Long, Map<String, String>> generatePositionName(List<Long> appremregIds) {
        // The default form leaves out all-category positions and includes the resume entry.
        return this.generatePositionName(appremregIds, false);
    }

    /**
     * 批量生成查询/打印的任免任职生效岗位/拟免岗位/当前岗位的岗位名称的数据
     *
     * @param appremregIds 任免任职id
     * @param isAllPos 是否所有岗位
     * @return 拼接好拟任岗位/拟免岗位/当前岗位的岗位名称的map
     */
    public Map<Long, Map<String, String>> generatePositionName(List<Long> appremregIds, boolean isAllPos) {
        // Children of all the registrations are loaded in one query and then grouped by their
        // appremregid.
        DynamicObject[] appremInfos = QUERY_SERVICE.getAppRemInfos(appremregIds);
        // 初始化任免群分组
        Map<Long, List<DynamicObject>> appRemMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject apprem : appremInfos) {
            // 初始化任免任职分组
            Long appremId = apprem.getLong("appremregid");
            List<DynamicObject> appremList = appRemMap.get(appremId);
            // The emptiness check also covers a missing key, so the first child of each
            // registration starts a new list.
            if (HRCollUtil.isEmpty(appremList)) {
                appremList = Lists.newArrayListWithExpectedSize(16);
            }
            appremList.add(apprem);
            appRemMap.put(appremId, appremList);
        }
        DynamicObject[] appRemRegInfos = QUERY_SERVICE.getAppRemRegInfos(appremregIds);
        // Keyed by registration id. toMap would throw if the query returned the same id twice.
        Map<Long, DynamicObject> appremRegMap = Arrays.stream(appRemRegInfos).collect(Collectors.toMap(appremInfo -> appremInfo.getLong("id"), appremInfo -> appremInfo));

        Map<Long, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        // The ids are walked in input order. Every id gets an entry holding cpositionname, even
        // when it has no children.
        for (Long appremregId : appremregIds) {
            DynamicObject appRemReg = appremRegMap.get(appremregId);
            List<DynamicObject> appRems = appRemMap.get(appremregId);
            Map<String, String> nameMap = Maps.newHashMapWithExpectedSize(16);

            // The single-argument overload is used, so the current positions keep only category
            // 1010 entries whatever isAllPos says.
            String currentPositionName = getCurrentPositionName(appRemReg);

            // 有任免任职时才拼接拟任、拟免岗位
            if (HRCollUtil.isNotEmpty(appRems)) {
                // 获得拟任
                List<DynamicObject> appotins = appRems.stream().filter(this::isAppoint).collect(Collectors.toList());
                // 获得拟免
                List<DynamicObject> removes = appRems.stream().filter(apprem -> !isAppoint(apprem)).collect(Collectors.toList());
                // 获得拟免的岗位名称
                String removePositionName = getRemovePositionName(removes);

                // 获得拟任的岗位名称
                String appointPositionName = getAppointPositionName(appotins, isAllPos);

                // 只有当不是所有岗位的时候才生成简历
                if (!isAllPos) {
                    // 获得实际生效日期不为空的拟任
                    List<DynamicObject> currs = appotins.stream().filter(this::hasEffectDate).collect(Collectors.toList());
                    // 获得适用为非生效的拟任名单
                    List<DynamicObject> unValid = currs.stream().filter(this::isNotValid).collect(Collectors.toList());
                    // The resume covers appointments that have a non-null actuallyeffectdate in
                    // soecadm_waitdisp and a validity of "0" or empty. hasEffectDate and
                    // getResumeString each query soecadm_waitdisp once per appointment.
                    String resumeString = getResumeString(unValid);
                    boolean isAddRecord = appRemReg.getBoolean("isaddrecord");
                    // When isaddrecord is true the resumepositionname key is left out entirely. It
                    // is also left out whenever isAllPos is true.
                    if (!isAddRecord) {
                        nameMap.put("resumepositionname", resumeString);
                    }
                }

                // Both keys are written only for registrations that have children. A registration
                // without children gets cpositionname alone.
                nameMap.put("apositionname", appointPositionName);
                nameMap.put("rpositionname", removePositionName);
            }

            nameMap.put("cpositionname", currentPositionName);
            result.put(appremregId, nameMap);
        }
        // 外部插件的特殊处理
        PluginProxy<IGenerateAppRemPositionExtPlugin> pluginProxy = PluginProxy.create(IGenerateAppRemPositionExtPlugin.class,
                        "kd.sdk.sihc.soecadm.business.extpoint.IGenerateAppRemPositionExtPlugin#generatePositionName");

        // The extension is called only if one is registered. Its result takes the place of the map
        // built above, which is always computed first.
        List<Map<Long, Map<String, String>>> maps = pluginProxy.callReplaceIfPresent(extPlugin -> {
            IGenerateAppRemPositionExtPlugin plugin = (IGenerateAppRemPositionExtPlugin) extPlugin;
            if (plugin != null) {
                return plugin.generatePositionName(appremregIds, isAllPos);
            } else {
                return null;
            }
        });

        // Only the first plugin result is used, and only when it is not null. Otherwise the
        // computed map is returned.
        if (HRCollUtil.isNotEmpty(maps) && maps.get(0) != null) {
            return maps.get(0);
        }

        return result;
    }

    /**
     * 获取简历字符串
     *
     * @param unValid 适用非有效的拟任名单
     * @return 简历字符串
     */
    public String getResumeString(List<DynamicObject> unValid) {
        // Each appointment gives one Experience. Its start is the yyyy.MM of actuallyeffectdate in
        // soecadm_waitdisp, or empty when no record exists. Its end is the system maximum date in
        // the same format. It also holds the company and department names, the position or job
        // name by pattern, and the postype id as text.
        List<Experience> experienceList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject apprem : unValid) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_waitdisp");
            QFilter qFilter = new QFilter("appremid", "=", apprem.getLong("id"));
            DynamicObject dyn = serviceHelper.queryOne("actuallyeffectdate", new QFilter[]{qFilter});
            String startDateTime = "";
            if (!HRObjectUtils.isEmpty(dyn)) {
                Date actuallyeffectdate = dyn.getDate("actuallyeffectdate");
                startDateTime = HRDateTimeUtils.format(actuallyeffectdate, "yyyy.MM");
            }

            String postpattern = apprem.getString("postpattern");
            String positionName = "";
            // Pattern "1" takes the position name and "2" takes the job name. Any other pattern
            // leaves the name empty, while the company and department names are still kept.
            if (HRStringUtils.equals("1", postpattern)) {
                positionName = apprem.getString("position.name");
            } else if (HRStringUtils.equals("2", postpattern)) {
                positionName = apprem.getString("job.name");
            }

            Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
            String endDateTime = HRDateTimeUtils.format(sysMaxDate, "yyyy.MM");

            Experience empExperience = new Experience(startDateTime, endDateTime, apprem.getString("company.name"),
                    apprem.getString("department.name"),
                    positionName, String.valueOf(apprem.getLong("postype.id")));

            experienceList.add(empExperience);
        }

        // An empty education list is passed, so only work entries go into the merge.
        List<Experience> eduList = new ArrayList<>(10);

        //1、快速去除简单重复经历，快速合并简单重叠经历
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduList);
        //2、生成简历文本
        List<String> handleStr = AppointUtils.generateHandleStr(handleList);
        //3、按行拼接简历文本
        String separator = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        for (String handle : handleStr) {
            sb.append(handle);
            sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * 根据任免任职登记id获取拟任的简历
     *
     * @param appremRegIds 任免任职登记id
     * @return 拟任简历字符串
     */
    public Map<Long, String> getResumeStringByAppremReg(List<Long> appremRegIds) {
        // Children are grouped by registration as in generatePositionName. Only registrations with
        // at least one appointment get an entry, and there are no effect date or validity filters
        // here.
        Map<Long, String> appremResumeStrMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObject[] appremInfos = QUERY_SERVICE.getAppRemInfos(appremRegIds);
        // 初始化任免群分组
        Map<Long, List<DynamicObject>> appremMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject apprem : appremInfos) {
            // 初始化任免任职分组
            Long appremId = apprem.getLong("appremregid");
            List<DynamicObject> appremList = appremMap.get(appremId);
            if (HRCollUtil.isEmpty(appremList)) {
                appremList = Lists.newArrayListWithExpectedSize(16);
            }
            appremList.add(apprem);
            appremMap.put(appremId, appremList);
        }
        for (Long appremRegId : appremRegIds) {
            List<DynamicObject> appRems = appremMap.get(appremRegId);
            if (HRCollUtil.isNotEmpty(appRems)) {
                // 获得拟任
                List<DynamicObject> appotins = appRems.stream().filter(this::isAppoint).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(appotins)) {
                    // The start dates come from each appointment's own effectdate and not from
                    // soecadm_waitdisp.
                    String resumeStringByApprem = getResumeStringByApprem(appotins);
                    appremResumeStrMap.put(appremRegId, resumeStringByApprem);
                }
            }
        }
        return appremResumeStrMap;
    }


    public String getResumeStringByApprem(List<DynamicObject> appotins) {
        // Builds the same Experience fields as getResumeString. The only difference is that a
        // missing effectdate leaves the start empty, and no other lookup is made.
        List<Experience> experienceList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject appotin : appotins) {
            String startDateTime = "";

            if (Objects.nonNull(appotin.getDate("effectdate"))){
                LOG.info("AppRemRegService getResumeStringByApprem effectdate :{}", appotin.getDate("effectdate"));
                startDateTime = HRDateTimeUtils.format(appotin.getDate("effectdate"), "yyyy.MM");
            }

            String postpattern = appotin.getString("postpattern");
            String positionName = "";
            if (HRStringUtils.equals("1", postpattern)) {
                positionName = appotin.getString("position.name");
            } else if (HRStringUtils.equals("2", postpattern)) {
                positionName = appotin.getString("job.name");
            }

            Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
            String endDateTime = HRDateTimeUtils.format(sysMaxDate, "yyyy.MM");

            Experience empExperience = new Experience(startDateTime, endDateTime, appotin.getString("company.name"),
                    appotin.getString("department.name"),
                    positionName, String.valueOf(appotin.getLong("postype.id")));

            experienceList.add(empExperience);
        }

        List<Experience> eduList = new ArrayList<>(10);

        //1、快速去除简单重复经历，快速合并简单重叠经历
        List<Experience> handleList = AppointUtils.generateHandleList(experienceList, eduList);
        //2、生成简历文本
        List<String> handleStr = AppointUtils.generateHandleStr(handleList);
        //3、按行拼接简历文本
        String separator = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        for (String handle : handleStr) {
            sb.append(handle);
            sb.append(separator);
        }
        return sb.toString();
    }


    /**
     * @param appRemReg 任免任职登记
     * @return 拟任单对应的当前岗位, 如果多家公司, 以，分开, 如果多个岗位, 用、分开
     */
    public String getCurrentPositionName(DynamicObject appRemReg) {
        // Passes no appointments and isAllPos false, so the text covers only the category 1010
        // entries of ientryentity.
        return getCurrentPositionName(appRemReg, null, false);
    }

    /**
     * 根据任免任职登记id获取对应的当前岗位名称
     *
     * @param appRemRegId 任免任职登记id
     * @param isAllPos 是否所有职类
     *
     * @return 当前岗位名称
     */
    public String getCurrentPositionName(long appRemRegId, boolean isAllPos) {
        // Loads the registration by id first, then renders its current positions with no
        // appointments added.
        DynamicObject appRemRegInfo = QUERY_SERVICE.getAppRemRegInfo(appRemRegId);
        return getCurrentPositionName(appRemRegInfo, null, isAllPos);
    }

    /**
     * @param appRemReg 任免任职登记
     * @param currs     生效的拟任
     * @param isAllPos 是否所有职类
     * @return 拟任单中的当前岗位, 如果多家公司, 以，分开, 如果多个岗位, 用、分开
     */
    public String getCurrentPositionName(DynamicObject appRemReg, List<DynamicObject> currs, boolean isAllPos) {
        // Groups the ientryentity rows by company name and then by org name. A row is skipped
        // unless isAllPos is true or its post category id is 1010.
        DynamicObjectCollection iEntryEntity = appRemReg.getDynamicObjectCollection("ientryentity");
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject entry : iEntryEntity) {
            Long postType = entry.getLong("ipostype.postcategory.id");
            if (!(isAllPos || postType.equals(1010L))){
                continue;
            }
            String company = entry.getString("icompany.name");
            String org = entry.getString("iorg.name");
            String position = entry.getString("iposition.name");
            String job = entry.getString("ijob.name");
            String postPattern = entry.getString("ipostpattern");
            // An empty pattern is worked out through the form service from the row's position and
            // job ids. A result of "2" uses the job name, and any other result uses the position
            // name.
            if (HRStringUtils.isEmpty(postPattern)) {
                AppRemRegFormService appRemRegFormService = ServiceFactory.getService(AppRemRegFormService.class);
                postPattern = appRemRegFormService.getNewPosPattern(entry.getLong("iposition.id"), entry.getLong("ijob.id"));
            }
            // 岗位模式为职位
            if (HRStringUtils.equals(postPattern, "2")) {
                putNameMap(nameMap, company, org, job);
            } else {
                putNameMap(nameMap, company, org, position);
            }
        }
        // 如果有拟任
        if (HRCollUtil.isNotEmpty(currs)) {
            return getAppointPositionName(currs, false, nameMap);
        }
        return castNameMap2String(nameMap);
    }

    /**
     * @param appremList 拟免单据
     * @return 获取拟免的岗位名称
     */
    public String getRemovePositionName(List<DynamicObject> appremList) {
        // Keeps only category 1010 rows. Pattern "1" uses the position and "2" uses the job, and a
        // row with any other pattern adds nothing.
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject appRem : appremList) {
            Long postType = appRem.getLong("postype.postcategory.id");
            if (!postType.equals(1010L)) {
                continue;
            }
            String company = appRem.getString("company.name");
            String org = appRem.getString("department.name");
            String position = appRem.getString("position.name");
            String job = appRem.getString("job.name");
            String postpattern = appRem.getString("postpattern");
            if (HRStringUtils.equals(postpattern, "1")) {
                putNameMap(nameMap, company, org, position);
            } else if (HRStringUtils.equals(postpattern, "2")) {
                putNameMap(nameMap, company, org, job);
            }
        }
        return castNameMap2String(nameMap);
    }

    /**
     * 获取拟免岗位名称
     *
     * @param appremList 拟免单据
     * @param isAllPos   是否处理所有职类 true 表示处理所有
     * @return 拟免岗位名称
     */
    public String getRemovePositionName(List<DynamicObject> appremList, boolean isAllPos) {
        // Unlike the single-argument overload, any pattern other than "1", including an empty one,
        // falls back to the job name. When isAllPos is true, no row is filtered out by category.
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject appRem : appremList) {
            Long postType = appRem.getLong("postype.postcategory.id");
            if (isAllPos || postType.equals(1010L)) {
                String company = appRem.getString("company.name");
                String org = appRem.getString("department.name");
                String position = appRem.getString("position.name");
                String job = appRem.getString("job.name");
                String postpattern = appRem.getString("postpattern");
                if (HRStringUtils.equals(postpattern, "1")) {
                    putNameMap(nameMap, company, org, position);
                } else {
                    putNameMap(nameMap, company, org, job);
                }
            }
        }
        return castNameMap2String(nameMap);
    }

    /**
     * 获取拟免岗位名称
     *
     * @param appRem 拟免单据
     * @param isAllPos 是否所有职类
     * @return 拟免岗位名称，不处理时返回空串
     */
    public String getRemovePositionName(DynamicObject appRem, boolean isAllPos) {
        // Returns "" for a removal outside category 1010 unless isAllPos is set. Otherwise the
        // cadre category is added in brackets. For example, company "C", org "O", position "P" and
        // category "K" give "COP(K)". A pattern other than "1" or "2" gives just "(K)".
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        Long postType = appRem.getLong("postype.postcategory.id");
        if (!isAllPos && !postType.equals(1010L)) {
            return "";
        }
        String company = appRem.getString("company.name");
        String org1 = appRem.getString("department.name");
        String position = appRem.getString("position.name");
        String job = appRem.getString("job.name");
        String postpattern = appRem.getString("postpattern");
        if (HRStringUtils.equals(postpattern, "1")) {
            putNameMap(nameMap, company, org1, position);
        } else if (HRStringUtils.equals(postpattern, "2")) {
            putNameMap(nameMap, company, org1, job);
        }
        String positionNameSB = castNameMap2String(nameMap);
        String cadreCategory = appRem.getString("cadrecategory.name");
        if (StringUtils.isNotEmpty(cadreCategory)) {
            positionNameSB = positionNameSB.concat("(").concat(cadreCategory).concat(")");
        }
        return positionNameSB;
    }

    /**
     * 获取拟任岗位名称
     *
     * @param appremList 拟任单据
     * @param allPos     是否处理所有职类 true 表示处理所有
     * @return 拟任岗位名称
     */
    public String getAppointPositionName(List<DynamicObject> appremList, boolean allPos) {
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        return getAppointPositionName(appremList, allPos, nameMap);
    }

    /**
     * 获取拟任岗位名称
     *
     * @param appRem 拟任单据
     * @param allPos 是否处理所有职类 true 表示处理所有
     * @return 拟任岗位名称
     */
    public String getAppointPositionName(DynamicObject appRem, boolean allPos) {
        Map<String, Map<String, String>> nameMap = Maps.newHashMapWithExpectedSize(16);
        return getAppointPositionName(appRem, allPos, nameMap);
    }

    /**
     * 获取拟任岗位名称
     *
     * @param appRem  拟任单据
     * @param allPos  是否处理所有职类 true 表示处理所有
     * @param nameMap 岗位名称map
     * @return 拟任岗位名称，不处理时返回空串
     */
    public String getAppointPositionName(DynamicObject appRem, boolean allPos, Map<String, Map<String, String>> nameMap) {
        Long postType = appRem.getLong("postype.postcategory.id");
        String appremmethod = appRem.getString("appremmethod");
        // The row is skipped only when all three hold: allPos is false, the category is not 1010,
        // and appremmethod is "1". Any other appremmethod is always rendered.
        if (!allPos && !postType.equals(1010L) && HRStringUtils.equals(appremmethod, "1")) {
            return "";
        }
        String company = appRem.getString("company.name");
        String org1 = appRem.getString("department.name");
        String position = appRem.getString("position.name");
        String job = appRem.getString("job.name");
        String postpattern = appRem.getString("postpattern");
        if (HRStringUtils.equals(postpattern, "1")) {
            putNameMap(nameMap, company, org1, position);
        } else if (HRStringUtils.equals(postpattern, "2")) {
            putNameMap(nameMap, company, org1, job);
        }
        // Names already in the given nameMap are rendered too, so a shared map gives the combined
        // text plus this record's cadre category.
        String positionNameSB = castNameMap2String(nameMap);
        String cadreCategory = appRem.getString("cadrecategory.name");
        if (StringUtils.isNotEmpty(cadreCategory)) {
            positionNameSB = positionNameSB.concat("(").concat(cadreCategory).concat(")");
        }
        return positionNameSB;
    }

    /**
     * 获取拟任岗位名称
     *
     * @param appremList 拟任单据
     * @param allPos     是否处理所有职类 true 表示处理所有
     * @param nameMap    岗位名称map
     * @return 拟任岗位名称
     */
    public String getAppointPositionName(List<DynamicObject> appremList, boolean allPos, Map<String, Map<String, String>> nameMap) {
        // Adds names into the caller's nameMap, which getCurrentPositionName relies on to join
        // appointments with current positions. This overload does not append the cadre category in
        // brackets.
        for (DynamicObject appRem : appremList) {
            Long postType = appRem.getLong("postype.postcategory.id");
            String appremmethod = appRem.getString("appremmethod");
            if (allPos || postType.equals(1010L)
                    || !HRStringUtils.equals(appremmethod, "1")) {
                String company = appRem.getString("company.name");
                String org = appRem.getString("department.name");
                String position = appRem.getString("position.name");
                String job = appRem.getString("job.name");
                String postpattern = appRem.getString("postpattern");
                if (HRStringUtils.equals(postpattern, "1")) {
                    putNameMap(nameMap, company, org, position);
                } else if (HRStringUtils.equals(postpattern, "2")) {
                    putNameMap(nameMap, company, org, job);
                } else {
                    // For patterns other than "1" and "2", the cadre category name stands in as
                    // the position text.
                    String cadreCategory = appRem.getString("cadrecategory.name");
                    putNameMap(nameMap, company, org, cadreCategory);
                }
            }
        }
        return castNameMap2String(nameMap);
    }

    private boolean isAppoint(DynamicObject appRem) {
        String appremtype = appRem.getString("appremtype");
        // Only type "1" counts as an appointment. Any other type, empty included, is treated as a
        // removal in generatePositionName.
        return HRStringUtils.equals(appremtype, "1");
    }

    private boolean hasEffectDate(DynamicObject appRem) {
        // Queries soecadm_waitdisp by child id. The result is true only when a record exists and
        // its actuallyeffectdate is not null.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_waitdisp");
        QFilter qFilter = new QFilter("appremid", "=", appRem.getLong("id"));
        DynamicObject dyn = serviceHelper.queryOne("actuallyeffectdate", new QFilter[]{qFilter});
        if (!HRObjectUtils.isEmpty(dyn)) {
            Date actuallyeffectdate = dyn.getDate("actuallyeffectdate");
            return actuallyeffectdate != null;
        }
        return false;
    }

    private boolean isNotValid(DynamicObject appRem) {
        String validstatus = appRem.getString("validstatus");
        // Both "0" and an empty validity count as not yet valid. Any other value excludes the
        // appointment from the resume.
        return HRStringUtils.equals(validstatus, "0")
                || HRStringUtils.isEmpty(validstatus);
    }

    /**
     * Writes each company name followed by its org and position pairs. Pairs are joined with "、",
     * companies with "，", and the last separator of each kind is cut off. For example,
     * {C1:{O1:P1,O2:P2},C2:{O3:P3}} gives "C1O1P1、O2P2，C2O3P3". Order follows HashMap iteration
     * and is not guaranteed.
     */
    private String castNameMap2String(Map<String, Map<String, String>> nameMap) {
        StringBuilder stringBuilder = new StringBuilder();
        nameMap.forEach((company, adminOrgMap) -> {
            if (HRStringUtils.isNotEmpty(company)) {
                stringBuilder.append(company);
            }
            StringBuilder positionSB = new StringBuilder();
            if (adminOrgMap != null) {
                adminOrgMap.forEach((adminorg, position) -> {
                    // An org whose position text is empty is left out. An empty company name is
                    // not written, but its positions still are.
                    if (HRStringUtils.isNotEmpty(position)) {
                        if (HRStringUtils.isNotEmpty(adminorg)) {
                            positionSB.append(adminorg);
                        }
                        if (HRStringUtils.isNotEmpty(position)) {
                            positionSB.append(position);
                        }
                        positionSB.append("、");
                    }
                });
            }
            stringBuilder.append(HRStringUtils.substringBeforeLast(positionSB.toString(), "、")).append("，");
        });
        return HRStringUtils.substringBeforeLast(stringBuilder.toString(), "，");
    }

    private void putNameMap(Map<String, Map<String, String>> nameMap, String company, String org, String position) {
        // Builds nested maps of company to org to position text. A second position under the same
        // company and org is appended with "、": "P1" then "P2" gives "P1、P2". An empty existing
        // text is replaced instead.
        Map<String, String> orgMap = nameMap.get(company);
        if (orgMap == null) {
            orgMap = Maps.newHashMapWithExpectedSize(16);
        }
        String pos = orgMap.get(org);
        if (HRStringUtils.isEmpty(pos)) {
            orgMap.put(org, position);
        } else {
            orgMap.put(org, pos + "、" + position);
        }
        nameMap.put(company, orgMap);
    }

    /**
     * An activity group instance is created only for children that have none. The scheme comes
     * from a cached workflow lookup, and its id seeds the new instance.
     */
    private void initInfoHandle(DynamicObject[] appDisExamples) {
        //初始化流程节点信息
        for (DynamicObject appDisExample : appDisExamples) {
            long billId = appDisExample.getLong("id");
            ActivityGroupInsSupport activityGroupInsCommonService = ServiceFactory.getService(ActivityGroupInsSupport.class);
            WorkFlowExternalService workFlowExternalService = ServiceFactory.getService(WorkFlowExternalService.class);
            DynamicObject activityInstance = activityGroupInsCommonService.queryActivityGroupInsById(billId);
            if (HRObjectUtils.isEmpty(activityInstance)) {
                Map<String, Object> resultMap = workFlowExternalService.getActivitySchemeFromWorkflowWithCache(appDisExample, "id,actschemeentry.activity,actinfo.actbizobj,actinfo.sla");
                // Success must be exactly Boolean.TRUE. A null map, a missing key or any other
                // value logs an error, and that child gets no instance.
                if (resultMap != null && resultMap.containsKey("success") && Boolean.TRUE.equals(resultMap.get("success"))) {
                    DynamicObject actScheme = (DynamicObject) resultMap.get("data");
                    long schemeId = actScheme.getLong("id");
                    activityGroupInsCommonService.generateActivityGroupIns(billId, schemeId, appDisExample, null);
                } else {
                    LOG.error("ShowFlowPlugin getActivitySchemeFromWorkflow error");
                }
            }
        }
    }

    /**
     * Keys both maps by the child id as text, to match the billId strings in the node status info.
     * toMap throws if two children share an id.
     */
    private void setWorkFlowNodeInfos(List<WFFlowNode> wfFlowNodes, DynamicObject[] appRemInfos) {
        if (HRArrayUtils.isEmpty(appRemInfos)) {
            return;
        }
        AppRemRegService appRemRegService = new AppRemRegService();
        Map<String, DynamicObject> appRemInfoMap = Arrays.stream(appRemInfos).collect(Collectors.toMap(appRemInfo -> String.valueOf(appRemInfo.getLong("id")), appRemInfo -> appRemInfo));
        Map<String, String> jobInfoMap = Arrays.stream(appRemInfos).collect(Collectors.toMap(appRemInfo -> String.valueOf(appRemInfo.getLong("id")), appRemRegService::getAppRemJobInfo));
        for (WFFlowNode wfFlowNode : wfFlowNodes) {
            setChildWorkFlowNodeInfos(wfFlowNode, appRemInfoMap, jobInfoMap);
        }
    }

    /**
     * Walks the node graph recursively. For each user task it fills the first statusInfo entry
     * with the form key, the form id, "app" for type "1" or "rem" otherwise, and the display
     * position name.
     */
    private void setChildWorkFlowNodeInfos(WFFlowNode wfFlowNode, Map<String, DynamicObject> appRemInfoMap, Map<String, String> jobInfoMap) {
        if (wfFlowNode instanceof WFUserTask) {
            WFBillSetting billSetting = ((WFUserTask) wfFlowNode).getBillSetting();
            // The first entry of the node's statusInfo list holds the billId that is used to find
            // the child record.
            List<Map<String, String>> nodeStatusInfo = (List<Map<String, String>>) wfFlowNode.getExtProps().get("statusInfo");
            String billId = nodeStatusInfo.get(0).get("billId");
            nodeStatusInfo.get(0).put("pageName", billSetting.getFormKey());
            nodeStatusInfo.get(0).put("pageId", billSetting.getId());
            DynamicObject appRemInfo = appRemInfoMap.get(billId);
            if (HRObjectUtils.isEmpty(appRemInfo)) {
                // When the billId matches no child in this group, the method returns at once, so
                // the nodes after this one are not visited either.
                return;
            }
            String appRemType = appRemInfo.getString("appremtype");
            if (StringUtils.equals(appRemType, "1")) {
                nodeStatusInfo.get(0).put("appRemType", "app");
            } else {
                nodeStatusInfo.get(0).put("appRemType", "rem");
            }

            nodeStatusInfo.get(0).put("positionName", jobInfoMap.get(billId));
        }

        for (WFFlowNode childNode : wfFlowNode.getNextNodes()) {
            setChildWorkFlowNodeInfos(childNode, appRemInfoMap, jobInfoMap);
        }
    }

    public void updateApprems(DynamicObject[] apprems) {
        // A null or empty array is a no-op, so no update call is made.
        if(ArrayUtils.isEmpty(apprems)){
            return;
        }
        appRemServiceHelper.update(apprems);
    }

    public DynamicObject[] getAppRemEffective(List<Long> appRemIdList) {
        // Matches the given ids only when validstatus is "1". Only the id field is read, through
        // the registration helper.
        QFilter idFilter = new QFilter("id", "in", appRemIdList);
        idFilter.and(new QFilter("validstatus", "=", "1"));
        return appRemRegServiceHelper.queryOriginalArray("id", idFilter.toArray());
    }

    public DynamicObject getAppRemInfo(long appRemId) {
        // Loads the single record with this id through the registration helper.
        QFilter qFilter = new QFilter("id", "=", appRemId);
        return appRemRegServiceHelper.loadDynamicObject(qFilter);
    }
}
