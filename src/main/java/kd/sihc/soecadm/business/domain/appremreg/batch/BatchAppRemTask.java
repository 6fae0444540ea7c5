/*
 * Runs a scheduled job that submits a batch appointment-and-removal bill, one registration at a
 * time. It loads one soecadm_batchapprem bill by the batchAppRemId parameter and asks the mapping
 * service to turn it into registration objects. Each registration is submitted in its own new
 * transaction. After each one, the matching apprementry rows are marked and the bill is saved.
 * Failures go into one map keyed by employee id, which the loop, both marking helpers and the
 * final status step all read. Once every registration is done, the overall status is set, the bill
 * is saved again and a notice goes to its creator.
 */
package kd.sihc.soecadm.business.domain.appremreg.batch;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.impl.maprel.MapRelServiceImpl;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;
import kd.sihc.soecadm.business.application.external.AppRemHRPIService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegOperateService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.common.constants.BatchAppRemConstants;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @description : 批量任免登记定时任务
 */
public class BatchAppRemTask extends AbstractTask implements BatchAppRemConstants {

    private static final Log LOG = LogFactory.getLog(BatchAppRemTask.class);
    /**
     * Both service instances are static, so every run of this task shares them.
     */
    private static final AppRemRegService APP_REM_REG_SERVICE = new AppRemRegService();
    private static final AppRemRegOperateService APP_REM_REG_OPERATE_SERVICE_SERVICE = new AppRemRegOperateService();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The parameter must be a String, or this cast throws ClassCastException.
        String batchAppRemId = (String) map.get("batchAppRemId");
        // Holds failure text per employee id; an id with no entry counts as success, and a later
        // failure for the same id replaces the earlier text.
        Map<Long, String> errorMessage = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_batchapprem");
        DynamicObject batchAppRem = serviceHelper.loadSingle(batchAppRemId);

        // 获取 映射生成关系
        IMapRelService mapRelService = new MapRelServiceImpl();
        ResponseDTO<MapRelHandleResVal> dto = mapRelService.getMappingObjList(MapNumEnum.BATCHAPPREM_APPREM_MAP.getCode(), batchAppRem);
        // If mapping fails or yields no pairs, the task returns quietly: the bill gets no status
        // change, no save and no notice.
        if (!dto.getSuccess()) {
            return;
        }
        List<Pair<String, List<DynamicObject>>> tgtFormObjPairList = dto.getResult().getTgtFormObjPairList();
        if (CollectionUtils.isEmpty(tgtFormObjPairList)) {
            return;
        }
        // Only the first target pair is used; its right side holds the generated registrations.
        List<DynamicObject> appRemRegs = tgtFormObjPairList.get(0).getRight();
        for (DynamicObject appremreg : appRemRegs) {
            long employeeId = appremreg.getLong("employee.id");

            // Each registration gets its own new transaction, so a failed submit rolls back only
            // that registration and not the ones already done.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    // This must run before invokeSubmit, because it rewrites rempposorgrelid on
                    // the same object that is then submitted.
                    setRempposorgrelIdWhenSubmit(appremreg);
                    OperationResult operationResult = APP_REM_REG_OPERATE_SERVICE_SERVICE.invokeSubmit(appremreg);
                    if (!operationResult.isSuccess()) {
                        putErrorMessage(operationResult, errorMessage, employeeId);
                        txHandle.markRollback();
                    }
                } catch (Exception exception) {
                    // An exception rolls back this registration and is rethrown, which ends
                    // execute. Later registrations are skipped, and no final status or notice is
                    // written, but rows saved in earlier rounds keep their marks.
                    txHandle.markRollback();
                    throw exception;
                }
            }

            // 单个处理结束需要更新子单状态
            setEmployeeEntryMessage(batchAppRem, errorMessage, employeeId);
            // Saving inside the loop persists each employee's result at once.
            serviceHelper.saveOne(batchAppRem);
        }

        String message;
        // All three branches mark the entries the same way. Only the text differs: the success
        // text is used just when no employee failed.
        if (errorMessage.isEmpty()) {
            // 循环结束后，按照错误数量设置状态
            setEntryMessage(batchAppRem, errorMessage);
            message = ResManager.loadKDString("您在%s提交的批量任免登记“%s”已处理成功。", "BatchAppRemTask_2", "sihc-soecadm-business", new Object[0]);
        } else if (errorMessage.size() == appRemRegs.size()) {
            setEntryMessage(batchAppRem, errorMessage);
            message = ResManager.loadKDString("您在%s提交的批量任免登记“%s”存在失败数据，请及时处理。 ", "BatchAppRemTask_1", "sihc-soecadm-business", new Object[0]);
        } else {
            setEntryMessage(batchAppRem, errorMessage);
            message = ResManager.loadKDString("您在%s提交的批量任免登记“%s”存在失败数据，请及时处理。 ", "BatchAppRemTask_1", "sihc-soecadm-business", new Object[0]);
        }
        // Persists the entry marks and the overall status set just above.
        serviceHelper.saveOne(batchAppRem);
        sendMessage(batchAppRem, message);
    }

    /**
     * Sends the notice only to the bill's creator. The first %s in the message is filled with the
     * bill's creation date and the second with its bill number.
     */
    private static void sendMessage(DynamicObject batchAppRem, String message) {
        MessageInfo messageInfo = new MessageInfo();
        LocaleString messageTitle = new LocaleString(ResManager.loadKDString("批量任免登记", "BatchAppRemTask_0",
                "sihc-soecadm-business", new Object[0]));
        messageInfo.setMessageTitle(messageTitle);
        String createtime = DateUtils.getDate(batchAppRem.getDate("createtime"));
        String billNo = batchAppRem.getString("billno");
        LocaleString messageContent = new LocaleString(String.format(message, createtime, billNo));
        messageInfo.setMessageContent(messageContent);
        messageInfo.setType("message");
        ArrayList<Long> userIds = new ArrayList<>(10);
        userIds.add(batchAppRem.getLong("creator.id"));
        messageInfo.setUserIds(userIds);
        messageInfo.setEntityNumber("soecadm_batchapprem");
        // 标签为通知
        messageInfo.setTag(ResManager.loadKDString("通知", "BatchAppRemTask_3",
                "sihc-soecadm-business", new Object[0]));
        MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * Marks every apprementry row: "B" with the reason cleared when its employee has no failure
     * text, or "C" with the text otherwise. sucessTag is read before the row is overwritten, so it
     * reflects the marks left by setEmployeeEntryMessage. The overall status is "B" when both
     * kinds occur, "C" for successes only, and "D" otherwise. Example: one row already "B" plus
     * one failing row gives "B".
     */
    private static void setEntryMessage(DynamicObject batchAppRem, Map<Long, String> errorMessage) {
        DynamicObjectCollection entrys = batchAppRem.getDynamicObjectCollection("apprementry");
        boolean sucessTag = false;
        boolean faildTag = false;
        for (DynamicObject entry : entrys) {
            String submitstatus = entry.getString("submitstatus");
            if (HRStringUtils.equals(submitstatus, "B")) {
                sucessTag = true;
            }
            long employeeId = entry.getLong("employee.id");
            String errorInfo = errorMessage.get(employeeId);
            if (HRStringUtils.isEmpty(errorInfo)) {
                entry.set("submitstatus", "B");
                entry.set("failreason", null);
            } else {
                faildTag = true;
                entry.set("submitstatus", "C");
                entry.set("failreason", errorInfo);
            }
        }
        // 所有子单不是成功，就是失败
        if (sucessTag && faildTag) {
            batchAppRem.set("status", "B");
        } else if (sucessTag) {
            batchAppRem.set("status", "C");
        } else {
            batchAppRem.set("status", "D");
        }
    }

    /**
     * Applies the same marking as setEntryMessage, but only to rows whose employee id matches
     * employeeIdRes. equals on the boxed Long against the autoboxed long compares by value.
     */
    private void setEmployeeEntryMessage(DynamicObject batchAppRem, Map<Long, String> errorMessage, Long employeeIdRes) {
        DynamicObjectCollection entrys = batchAppRem.getDynamicObjectCollection("apprementry");
        for (DynamicObject entry : entrys) {
            long employeeId = entry.getLong("employee.id");
            if (employeeIdRes.equals(employeeId)) {
                String errorInfo = errorMessage.get(employeeId);
                if (HRStringUtils.isEmpty(errorInfo)) {
                    entry.set("submitstatus", "B");
                    entry.set("failreason", null);
                } else {
                    entry.set("submitstatus", "C");
                    entry.set("failreason", errorInfo);
                }
            }
        }
    }

    /**
     * Joins the operation's error messages, then every validation error message, with no separator
     * between them. The result is stored under the employee id.
     */
    private static void putErrorMessage(OperationResult operationResult, Map<Long, String> errorMessage, long employeeId) {
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        StringBuilder stringBuilder = new StringBuilder();
        for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
            stringBuilder.append(operateErrorInfo.getMessage());
        }
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        List<ValidateResult> validateErrors = validateResult.getValidateErrors();
        for (ValidateResult validateError : validateErrors) {
            List<OperateErrorInfo> errorInfos = validateError.getAllErrorInfo();
            for (OperateErrorInfo operateErrorInfo : errorInfos) {
                stringBuilder.append(operateErrorInfo.getMessage());
            }
        }
        errorMessage.put(employeeId, stringBuilder.toString());
    }

    /**
     * 提交前，任免事务类型为 1 时，把单据体中的 rempposorgrelid 更新为对应任免关系的 empposrel.id
     * */
    private void setRempposorgrelIdWhenSubmit(DynamicObject dataEntity) {
        String appRemRegAffairsType = APP_REM_REG_SERVICE.getAppRemRegAffairstype(dataEntity);
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("rentryentity");
        // The rewrite applies only to affairs type "1" with a non-empty rentryentity; every other
        // registration is left untouched.
        if (!"1".equals(appRemRegAffairsType) || CollectionUtils.isEmpty(entrys)) {
            return;
        }
        Map<Long, Integer> appRemRelMap = new HashMap<>(16);
        // 记录单据体index 和 对应的 rempposorgrelid
        int index = 0;
        for (DynamicObject entry : entrys) {
            LOG.info("setRempposorgrelIdWhenSubmit index:{} rempposorgrelid:{}", index, entry.getLong("rempposorgrelid"));
            // Maps each rempposorgrelid to its row index. If two rows share a value, the later
            // index wins, so only the last of those rows is rewritten.
            appRemRelMap.put(entry.getLong("rempposorgrelid"), index);
            index++;
        }

        if (appRemRelMap.size() > 0) {
            DynamicObject[] appRemRelByAppRemIds = AppRemHRPIService.getAppRemRelByAppRemIds(new ArrayList<>(appRemRelMap.keySet()));
            if (ArrayUtils.isNotEmpty(appRemRelByAppRemIds)) {
                // Maps each relation's id to its empposrel.id; Collectors.toMap throws
                // IllegalStateException if two relations share an id. Example: rows with 501 and
                // 502, where only 501 returns a relation with empposrel 900, give {501→900}.
                Map<Long, Long> empMap = Arrays.stream(appRemRelByAppRemIds).collect(
                        Collectors.toMap((DynamicObject rel) -> rel.getLong("id"), (DynamicObject rel) -> rel.getLong("empposrel.id")));

                appRemRelMap.forEach((key, value) -> {
                    Long empposrelId = empMap.get(key);
                    // Continuing the example, row 0 receives 900 and row 1 receives null, because
                    // a missing key yields null.
                    entrys.get(value).set("rempposorgrelid", empposrelId);
                    LOG.info("setRempposorgrelIdWhenSubmit set index:{} rempposorgrelid:{}", value, empposrelId);
                });
            }
        }

    }

}
