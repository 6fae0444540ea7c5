/*
 * Holds the application-layer entry points for dispatch declaration (发文申报) data. Create, save,
 * update and template queries pass straight to the domain service. The submit and effect handlers
 * copy position fields from declaration rows onto matching waiting-dispatch records and
 * appointment/removal info records, save both, and then refresh position names and related records
 * by registration id. Rows are matched to loaded records by comparing ids. The copy must happen
 * before updateDatas and updateAppPositionInfo4DispBatch, because those calls save the arrays that
 * were changed in memory.
 */
package kd.sihc.soecadm.business.application.service.disp;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sdk.sihc.soecadm.common.ActivityBillCommConstants;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.business.domain.appointeditor.AppEdiFormDomainServiceImp;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.appointeditor.AppEdiFormDomainServiceImpl;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.disp.service.DispMainInfoDomainService;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.enums.appremreg.AppRemUpdateSourceEnum;

/**
 * @description: 发文申报视图application服务类
 */
public class DispMainInfoViewApplicationService {

    private static final Log LOG = LogFactory.getLog(DispMainInfoViewApplicationService.class);

    private final DispMainInfoDomainService dispMainInfoDomainService =
        ServiceFactory.getService(DispMainInfoDomainService.class);

    private final WaitDispQueryService waitDispQueryService =
        ServiceFactory.getService(WaitDispQueryService.class);

    private final WaitDispApplicationService waitDispApplicationService =
        ServiceFactory.getService(WaitDispApplicationService.class);

    private final AppRemRegApplicationService appRemRegApplicationService =
        ServiceFactory.getService(AppRemRegApplicationService.class);

    private final AppRemRegQueryService appRemRegQueryService =
        ServiceFactory.getService(AppRemRegQueryService.class);

    /**
     * Static, so it is resolved once when the class loads and shared by all instances, unlike the
     * instance fields above.
     */
    private static final DispActivityBillApplicationService dispActivityBillApplicationService =
        ServiceFactory.getService(DispActivityBillApplicationService.class);

    /**
     * Fetched through the soebs ServiceFactory rather than the soecadm one used by the instance
     * fields.
     */
    private static final AppRemRegService appRemRegService =
        kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRegService.class);

    private static final AppRemRecApplicationService appRemRecService =
        kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRecApplicationService.class);

    private static final AppRemGenAppointEditorService appointEditorService =
        kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemGenAppointEditorService.class);

    private static final AppEdiRecordApplication appEdiRecordApplication =
        kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppEdiRecordApplication.class);

    /**
     * Two similarly named form services from different packages: the soebs Imp class updates
     * process permits, and the soecadm Impl class marks appointment processes as handled.
     */
    private static final AppEdiFormDomainServiceImp APP_EDI_FORM_DOMAIN_SERVICE_IMP = new AppEdiFormDomainServiceImp();
    private final static AppEdiFormDomainServiceImpl APP_EDI_FORM_DOMAIN_SERVICE = new AppEdiFormDomainServiceImpl();

    /**
     * Maps a postpattern code to the field that holds the post: "1" gives "position" and "2" gives
     * "job"; any other code gives null.
     */
    private static final ImmutableMap<String, String> IMMUTABLE_MAP = ImmutableMap.of("1", "position", "2", "job");

    /**
     * 生成前端初始化数据对象
     *
     * @return 桌面排版端的新增数据包
     */
    public DynamicObject generateEmptyDynamicObject() {
        return dispMainInfoDomainService.generateEmptyDynamicObject();
    }

    /**
     * 从桌面排版端保存数据
     *
     * @param objs 数据源
     */
    public void saveObjFromView(DynamicObject[] objs) {
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }

        // Reached only with at least one object; an empty array skips the domain call entirely.
        dispMainInfoDomainService.saveObjFromView(objs);
    }

    /**
     * 从桌面排版端更新数据
     *
     * @param objs 数据源
     */
    public void updateObjFromView(DynamicObject[] objs) {
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }

        dispMainInfoDomainService.updateObjFromView(objs);
    }

    /**
     * 根据任免待发文ids生成模版所需要的dto
     *
     * @param waitDispIds 任免待发文ids
     * @return 模版dto对象
     */
    public DynamicObject[] queryDispMainInfo4Template(List<Long> waitDispIds) {
        // Has no empty check, so an empty id list goes straight to the domain service.
        return dispMainInfoDomainService.queryDispMainInfo4Template(waitDispIds);
    }

    /**
     * 根据发文申报数据更新人员任免信息相关数据
     *
     * @param objs 发文申报数据
     */
    public void updateAppremWhenSubmitByAppremEntity(List<DynamicObject> objs) {
        // objs must be non-null, because isEmpty is called on it directly.
        if (objs.isEmpty()) {
            return;
        }
        List<Long> appermIds = objs.stream().map(obj -> obj.getLong("appremid")).collect(Collectors.toList());
        DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfosById(appermIds);
        // Nested scan: each row copies into every info record whose id equals its appremid, with
        // flag false so apositionname is left alone. Rows with no match change nothing.
        objs.forEach(obj -> Arrays.stream(appRemInfos)
            .filter(appRemInfo -> obj.getLong("appremid") == appRemInfo.getLong("id"))
            .forEach(appRemInfo -> setWaitDispObjFormAppremEntity(obj, appRemInfo, false)));
        // Saves every loaded info record, including any that no row matched.
        appRemRegApplicationService.updateAppPositionInfo4DispBatch(Arrays.asList(appRemInfos));
    }

    /**
     * 根据发文申报生效更新发文待处理与人员信息相关数据
     *
     * @param objs 发文申报数据
     */
    public void updateWaitDispAndAppremByAppremEntity(List<DynamicObject> objs) {
        if (objs.isEmpty()) {
            return;
        }
        List<Long> waitDispIds = objs.stream().map(obj -> obj.getLong("waitdisp")).collect(Collectors.toList());
        DynamicObject[] waitDispObjs = waitDispQueryService.queryByIds(waitDispIds);
        objs.forEach(obj -> Arrays.stream(waitDispObjs)
            .filter(waitDispObj -> obj.getLong("waitdisp") == waitDispObj.getLong("id")).forEach(waitDispObj -> {
                DynamicObject appointtype = waitDispObj.getDynamicObject("appointtype");
                // flag becomes true only when the appoint type exists and its group id equals
                // TYPE_ID_APPOINT; only then does the copy also build apositionname.
                boolean flag = false;
                if (!HRObjectUtils.isEmpty(appointtype)) {
                    Long typeId = appointtype.getLong("group.id");
                    if (ActivityBillCommConstants.TYPE_ID_APPOINT.equals(typeId)) {
                        flag = true;
                    }
                }
                setWaitDispObjFormAppremEntity(obj, waitDispObj, flag);
                // The Direct007 to Direct011 timestamps bracket each step of the submit path so
                // its timing can be read from the log.
                LOG.info("发文提交时间Direct007: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
                // Runs after the copy, so when the target entity is not soecadm_apprem,
                // adminorg.id is the org just copied from the row rather than the stored one.
                APP_EDI_FORM_DOMAIN_SERVICE_IMP.updateProcessPermitByAppremAuthAdd(waitDispObj.getLong("appremregid"),
                    waitDispObj.getLong("adminorg.id"));
                LOG.info("发文提交时间Direct008: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
            }));
        // A second pass, like updateAppremWhenSubmitByAppremEntity, copies the same rows onto the
        // appointment info records, without building a position name.
        List<Long> appermIds = objs.stream().map(obj -> obj.getLong("appremid")).collect(Collectors.toList());
        DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfosById(appermIds);
        objs.forEach(obj -> Arrays.stream(appRemInfos)
            .filter(appRemInfo -> obj.getLong("appremid") == appRemInfo.getLong("id"))
            .forEach(appRemInfo -> setWaitDispObjFormAppremEntity(obj, appRemInfo, false)));
        LOG.info("发文提交时间Direct009: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        // Saves the waiting-dispatch records only after both copy passes, so one update carries
        // all the changed fields.
        waitDispApplicationService.updateDatas(waitDispObjs);
        LOG.info("发文提交时间Direct010: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        appRemRegApplicationService.updateAppPositionInfo4DispBatch(Arrays.asList(appRemInfos));
        LOG.info("发文提交时间Direct011: " + DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS"));
        // A set removes repeated registration ids; for example, three waiting records that share
        // one appremregid give a single entry.
        Set<Long> appremregids =
            Arrays.stream(waitDispObjs).map(pass -> pass.getLong("appremregid")).collect(Collectors.toSet());
        Map<Long, Map<String, String>> nameMaps =
            appRemRegService.generatePositionName(new ArrayList<>(appremregids), true);
        // Each map entry is passed as (registration id, name map) to updateByAppRemReg.
        nameMaps.forEach(appRemRecService::updateByAppRemReg);
    }

    /**
     * 任免事项处理完成后，更新任免申报/待处理为已处理，允许任免进行下一轮
     *
     * @param objs 发文申报数据
     */
    public void updateProcessAppremAfterFinish(List<DynamicObject> objs) {
        if (CollectionUtils.isEmpty(objs)) {
            return;
        }
        List<Long> waitDispIds = objs.stream().map(obj -> obj.getLong("waitdisp")).collect(Collectors.toList());
        // Loads the waiting-dispatch records only to read their appremregid; the rows' own fields
        // are not copied here.
        DynamicObject[] waitDispObjs = waitDispQueryService.queryByIds(waitDispIds);

        Set<Long> appremregids =
                Arrays.stream(waitDispObjs).map(pass -> pass.getLong("appremregid")).collect(Collectors.toSet());
        // Marks the collected registrations as processed, with APPREM_DISP as the source.
        APP_EDI_FORM_DOMAIN_SERVICE.updateProcessApprem(new ArrayList<>(appremregids), AppRemUpdateSourceEnum.APPREM_DISP);
    }

    /**
     * Same copy as setWaitDispObjFormAppremEntity, but it reads from the nested dispbatchapprem.*
     * paths. Here joblevel and jobgrade are copied even when null, and a true flag copies the
     * stored apositionname, dates and probation period instead of generating a name.
     */
    private void setWaitDispObjFromDispBatchApprem(DynamicObject obj, DynamicObject waitDispObj, boolean flag) {
        waitDispObj.set("company", getDispbatchapprem(obj, "company"));
        // The org field is "department" on soecadm_apprem entities and "adminorg" on others, so
        // one helper serves both the waiting-dispatch records and the info records.
        String adminOrgName = "soecadm_apprem".equals(waitDispObj.getDataEntityType().getName()) ? "department" : "adminorg";
        waitDispObj.set(adminOrgName, getDispbatchapprem(obj, "adminorg"));
        // The cast and the isEmpty check below require postpattern to be a non-null String on the
        // row.
        String postPattern = (String) getDispbatchapprem(obj, "postpattern");
        waitDispObj.set("postpattern", postPattern);
        waitDispObj.set("ismainpost", getDispbatchapprem(obj, "ismainpost"));
        waitDispObj.set("postype", getDispbatchapprem(obj, "postype"));
        if (!postPattern.isEmpty()) {
            // 按岗位模式取职位或职务
            waitDispObj.set(IMMUTABLE_MAP.get(postPattern), getDispbatchapprem(obj, IMMUTABLE_MAP.get(postPattern)));
        }
        waitDispObj.set("joblevel", getDispbatchapprem(obj, "joblevel"));
        waitDispObj.set("jobgrade", getDispbatchapprem(obj, "jobgrade"));
        waitDispObj.set("cadrecategory", getDispbatchapprem(obj, "cadrecategory"));
        if (flag){
            // Each optional field is copied only when the row's type defines it, so rows without
            // these columns still go through.
            if (obj.containsProperty("dispbatchapprem.apositionname")){
                waitDispObj.set("apositionname", obj.get("dispbatchapprem.apositionname"));
            }
            if(obj.containsProperty("dispbatchapprem.actuallyeffectdate")){
                waitDispObj.set("actuallyeffectdate", getDispbatchapprem(obj, "actuallyeffectdate"));
            }
            if(obj.containsProperty("dispbatchapprem.probtionperiod")) {
                waitDispObj.set("probtionperiod", getDispbatchapprem(obj, "probtionperiod"));
            }
            // A true flag always sets activitystatus to "1", whether or not any of the optional
            // fields were present.
            waitDispObj.set("activitystatus","1");
        }
    }

    private Object getDispbatchapprem(DynamicObject obj, String param) {
        // Builds the nested path, for example "company" becomes "dispbatchapprem.company".
        return obj.get("dispbatchapprem." + param);
    }

    private void setWaitDispObjFormAppremEntity(DynamicObject obj, DynamicObject waitDispObj, boolean flag) {
        waitDispObj.set("company", obj.get("company"));
        String adminOrgName = "soecadm_apprem".equals(waitDispObj.getDataEntityType().getName()) ? "department" : "adminorg";
        waitDispObj.set(adminOrgName, obj.get("adminorg"));
        String postPattern = obj.getString("postpattern");
        waitDispObj.set("postpattern", postPattern);
        waitDispObj.set("ismainpost", obj.get("ismainpost"));
        waitDispObj.set("postype", obj.get("postype"));
        // An empty pattern skips the post copy; "1" copies "position" and "2" copies "job".
        if (!postPattern.isEmpty()) {
            // 按岗位模式取职位或职务
            waitDispObj.set(IMMUTABLE_MAP.get(postPattern), obj.get(IMMUTABLE_MAP.get(postPattern)));
        }
        // Only a non-null value overwrites, so an existing job level or grade survives a row that
        // leaves it blank.
        if (obj.containsProperty("joblevel") && !Objects.isNull(obj.get("joblevel"))){
            waitDispObj.set("joblevel", obj.get("joblevel"));
        }
        if (obj.containsProperty("jobgrade") && !Objects.isNull(obj.get("jobgrade"))){
            waitDispObj.set("jobgrade", obj.get("jobgrade"));
        }
        waitDispObj.set("cadrecategory", obj.get("cadrecategory"));

        if (flag){
            // generatePositionName writes the name into the builder, and the builder's text is
            // then stored as apositionname.
            StringBuilder builder = new StringBuilder();
            dispActivityBillApplicationService.generatePositionName(builder, obj);
            waitDispObj.set("apositionname", builder.toString());
        }
    }


    /**
     * 根据发文申报生效更新发文待处理与人员信息相关数据
     *
     * @param dispBatchApprems 发文申报数据
     */
    public void updateWaitDispAndAppremByAppremEntity4Oa(List<DynamicObject> dispBatchApprems) {
        // Like updateWaitDispAndAppremByAppremEntity, but the ids come from dispbatchapprem.*
        // paths and permits are not updated. Instead, edit records are saved at the end.
        if (dispBatchApprems.isEmpty()) {
            return;
        }
        List<Long> waitDispIds = dispBatchApprems.stream().map(obj -> obj.getLong("dispbatchapprem.waitdisp")).collect(Collectors.toList());
        DynamicObject[] waitDispObjs = waitDispQueryService.queryByIds(waitDispIds);
        // The flag is always true for waiting records here, whatever their appoint type, and false
        // for the info records below.
        dispBatchApprems.forEach(obj -> Arrays.stream(waitDispObjs)
                .filter(waitDispObj -> obj.getLong("dispbatchapprem.waitdisp") == waitDispObj.getLong("id"))
                .forEach(waitDispObj -> setWaitDispObjFromDispBatchApprem(obj, waitDispObj,true)));
        List<Long> appermIds = dispBatchApprems.stream().map(obj -> obj.getLong("dispbatchapprem.appremid")).collect(Collectors.toList());
        DynamicObject[] appRemInfos = appRemRegQueryService.getAppRemInfosById(appermIds);
        dispBatchApprems.forEach(obj -> Arrays.stream(appRemInfos)
                .filter(appRemInfo -> obj.getLong("dispbatchapprem.appremid") == appRemInfo.getLong("id"))
                .forEach(appRemInfo -> setWaitDispObjFromDispBatchApprem(obj, appRemInfo,false)));
        waitDispApplicationService.updateDatas(waitDispObjs);
        appRemRegApplicationService.updateAppPositionInfo4DispBatch(Arrays.asList(appRemInfos));

        //任免登记表进行任免时更新任免信息
        Set<Long> appremregids = Arrays.stream(waitDispObjs).map(pass -> pass.getLong("appremregid")).collect(Collectors.toSet());
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(new ArrayList<>(appremregids), true);
        nameMaps.forEach(appRemRecService::updateByAppRemReg);

        //更新任免申报及任免编辑记录
        List<Person> personList = appointEditorService.genPersonList(new ArrayList<>(appremregids));
        APP_EDI_FORM_DOMAIN_SERVICE.updateProcessApprem(new ArrayList<>(appremregids), AppRemUpdateSourceEnum.APPREM_DISP);
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);
    }
}
