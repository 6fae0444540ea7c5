/*
 * Records why and when an appointment/removal registration was terminated. After the
 * registration and its children have been set to the stop statuses, terminateAppRemReg stamps the
 * termination date and the terminator (the current user) where they are still empty, and fills
 * the termination explanation with the text of the termination type when none was given, then
 * saves the registration. The activity services read these three fields when they end their
 * tasks for the registration.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import java.util.Date;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;

/**
 * 任免登记资格终止处理
 */
public class TerminationHelper {

    private static final Log LOG = LogFactory.getLog(TerminationHelper.class);

    private static final TerminationHelper INSTANCE = new TerminationHelper();

    private TerminationHelper() {
    }

    public static TerminationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 更新任免登记的资格终止时间、终止人和资格终止原因
     *
     * @param appRemRegInfo 任免登记
     * @param terminateType 终止类型
     */
    public void terminateAppRemReg(DynamicObject appRemRegInfo, AppRemTerminateTypeEnum terminateType) {
        if (Objects.isNull(appRemRegInfo)) {
            return;
        }
        LOG.info("TerminationHelper.terminateAppRemReg appRemRegId:{}, terminateType:{}", appRemRegInfo.getLong("id"), terminateType);
        if (Objects.isNull(appRemRegInfo.getDate("terminationdate"))) {
            appRemRegInfo.set("terminationdate", new Date());
        }
        if (appRemRegInfo.getLong("terminator") == 0L) {
            appRemRegInfo.set("terminator", RequestContext.get().getCurrUserId());
        }
        if (HRStringUtils.isEmpty(appRemRegInfo.getString("terminationexplain"))) {
            appRemRegInfo.set("terminationexplain", getTerminateExplain(terminateType));
        }
        new HRBaseServiceHelper("soecadm_appremreg").updateOne(appRemRegInfo);
    }

    private String getTerminateExplain(AppRemTerminateTypeEnum terminateType) {
        if (Objects.isNull(terminateType)) {
            return "";
        }
        switch (terminateType) {
            case TERMINATE_FROM_REM:
                return ResManager.loadKDString("免职终止", "TerminationHelper_1", "sihc-soecadm-business");
            case TERMINATE_DEPART:
                return ResManager.loadKDString("离职终止", "TerminationHelper_2", "sihc-soecadm-business");
            case TERMINATE_AUTOMATIC:
                return ResManager.loadKDString("自动终止", "TerminationHelper_3", "sihc-soecadm-business");
            case TERMINATE_MANUAL:
            default:
                return ResManager.loadKDString("手动终止", "TerminationHelper_0", "sihc-soecadm-business");
        }
    }
}
