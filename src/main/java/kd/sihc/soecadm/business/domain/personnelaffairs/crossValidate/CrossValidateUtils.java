/*
 * Builds cross-validation request maps from parameter DTOs and turns a validation result into a
 * front-end message. getCheckParamList runs each DTO through getCheckParam and drops duplicates.
 * After the external check runs, checkPerChgCrossValidateResult reads its success flag, and
 * getCrossValidateMsg pairs a warn or error type from getMsgType with prompt text fetched through
 * PromptUtil.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;

import org.apache.commons.collections4.MapUtils;

public class CrossValidateUtils {
    private static final String MSGTYPE_IGNORE = "ignore";

    /**
     * Keys of the message map returned by getCrossValidateMsg.
     */
    private static final String msgType = "msgType";
    private static final String msgInfo = "msgInfo";

    /**
     * 转换校验参数
     */
    public static List<Map<String, Object>> getCheckParamList(List<CrossValidateParamDto> crossValidateParam) {
        List<Map<String, Object>> result = new ArrayList<>(crossValidateParam.size());
        long effectTime = System.currentTimeMillis();
        for (CrossValidateParamDto crossValidate : crossValidateParam) {
            Map<String, Object> checkParams = getCheckParam(crossValidate);
            checkParams.put("effectTime", effectTime);
            // The duplicate check uses map equality, and every map built in one call carries the
            // same effectTime. Two DTOs with equal fields therefore collapse into one entry.
            if (!result.contains(checkParams)) {
                result.add(checkParams);
            }
        }
        return result;
    }

    /**
     * 转换前校验参数
     */
    public static Map<String, Object> getCheckParam(CrossValidateParamDto crossValidateParam) {
        Map<String, Object> checkParams = new HashMap<>();
        // Always the id of AppRemChgActionEnum.ACTION_APPREM as a string, whatever actionId the
        // DTO holds.
        checkParams.put("actionId", String.valueOf(AppRemChgActionEnum.ACTION_APPREM.getChgActionId()));
        checkParams.put("effectTime", System.currentTimeMillis());
        checkParams.put("personName", crossValidateParam.getPersonName());
        checkParams.put("employeeId", crossValidateParam.getEmployeeId());
        checkParams.put("billType", crossValidateParam.getBillType());
        checkParams.put("billNo", crossValidateParam.getBillNo());
        checkParams.put("assignmentId", crossValidateParam.getAssignmentId());
        return checkParams;
    }

    /**
     * 校验逻辑
     */
    public static boolean checkPerChgCrossValidateResult(Map<String, Object> perChgResult){
        // A null or empty result counts as failure. Otherwise the success entry is cast and
        // unboxed, so it must be present and must be a Boolean.
        if (MapUtils.isEmpty(perChgResult)) {
            return false;
        }
        return (Boolean) perChgResult.get("success");
    }


    /**
     * 获取提示信息
     */
    public static Map<String, Object> getCrossValidateMsg(String persionName, Map<String, Object> validateResult, Long promptId, CrossActionEnum actionEnum, String checkBillType) {
        Map<String, Object> msg = new HashMap<>();
        msg.put(msgType, getMsgType(validateResult));
        String prompt = PromptUtil.getPromptById(promptId);
        if (prompt != null) {
            // Placeholders {0}, {1} and {2} receive the person name, the bill number from
            // validateResult and checkBillType, so validateResult must contain billNo. When no
            // prompt text comes back, the map holds only msgType.
            String info = MessageFormat.format(prompt, persionName, validateResult.get("billNo").toString(), checkBillType);
            msg.put(msgInfo, info);
        }
        return msg;
    }

    /**
     * 获取前端消息提示类型
     */
    public static String getMsgType(Map<String, Object> validateResult) {
        String msgType = "";
        String crossValidRes = validateResult.get("crossValidRes").toString();
        // A crossValidRes of "0" maps to warn and any other value maps to error. The entry must be
        // present, because toString is called on it.
        if (HRStringUtils.equals(crossValidRes, "0")) {
            msgType = "warn";
        } else {
            msgType = "error";
        }
        return msgType;
    }
}
