/*
 * Default cross-business check for personnel changes. All check parameters go to the external
 * person-change service in one batch call, and the response is validated. Each parameter then
 * becomes one result map by looking up its employee id in the returned data. Conflicts become
 * messages only for a fixed set of action types. A response that fails validation makes the method
 * return null instead of a list.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soecadm.business.application.external.PersonalChangeExternalService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossActionEnum;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateUtils;

/**
 * 人员异动CoreHR信息校验
 */
public class PersonnelAffairsCoreHR implements IPersonnelAffairs {

    private static final Log logger = LogFactory.getLog(PersonnelAffairsCoreHR.class);

    @Override
    public List<Map<String, Object>> personOverlapCheck(List<Map<String, Object>> checkParams) {
        // One result map is produced per input parameter, in input order.
        List<Map<String, Object>> checkRes = new ArrayList<>(checkParams.size());
        // params = ["billNo":"单号","billType","personName":"姓名","employeeId":"员工id"]
        Map<String, Object> perChgResult = PersonalChangeExternalService.invokerPerChgCrossValidateBatch(checkParams);
        logger.info("personChgCoreHR->personOverlapCheck------params:{}-------perChgResult:{}", checkParams.toString(), perChgResult);
        if (!CrossValidateUtils.checkPerChgCrossValidateResult(perChgResult)) {
            logger.error("personChgCoreHR->personOverlapCheck error, the error is :[{}]", perChgResult);
            return null;
        }
        // The data map is keyed by Long employee id, and the lookup below uses a Long parsed from
        // the parameter's employeeId. So a missing entry means no conflict for that employee.
        Map<Long, List<Map<String, Object>>> crossListMap = (Map<Long, List<Map<String, Object>>>)perChgResult.get("data");
        logger.info("personChgCoreHR->personOverlapCheck crossListMap :{}", crossListMap);
        for (Map<String, Object> checkParam : checkParams) {
            Map<String, Object> res = new HashMap<>(1);
            // A missing billNo becomes an empty string. billType, personName and employeeId must
            // be present, because toString is called on them directly.
            String checkBillNo = "";
            if (checkParam.get("billNo") != null) {
                checkBillNo = checkParam.get("billNo").toString();
            }
            String checkBillType = checkParam.get("billType").toString();
            String checkPersonName = checkParam.get("personName").toString();
            // The employee id is parsed from its string form, so "1001" and 1001L both become
            // 1001L. A non-numeric value throws NumberFormatException.
            Long checkEmployeeId = Long.parseLong(checkParam.get("employeeId").toString());
            List<Map<String,Object>> crossList = crossListMap.get(checkEmployeeId);
            res.put("billNo", checkBillNo);
            res.put("checkPersonName", checkPersonName);
            // checkResBoolen is true whenever the service returned any conflict entries. The
            // message list can still be empty if none of them has a handled action type.
            if (crossList != null && crossList.size() > 0) {
                res.put("checkResBoolen", true);
                List<Map<String, Object>> checkResMsgs = getCrossValidateMsg(crossList, checkPersonName, checkBillType);
                res.put("checkResMsgs", checkResMsgs);
            } else {
                res.put("checkResBoolen", false);
            }
            checkRes.add(res);
        }
        logger.info("PersonnelAffairsCoreHR->personOverlapCheck perChgResult :{}", checkRes);

        return checkRes;
    }

    private List<Map<String, Object>> getCrossValidateMsg(List<Map<String, Object>> crossList, String checkPersonName, String checkBillType) {
        List<Map<String, Object>> msgs = new ArrayList<>(1);

        // A null or empty list yields an empty, modifiable message list.
        if (Objects.isNull(crossList) || crossList.isEmpty()) {
            return msgs;
        }

        crossList.forEach(validateResult -> {
            logger.info("PersonnelAffairsCoreHR->getCrossValidateMsg validateResult actionId:{}", validateResult.get("actionId").toString());
            CrossActionEnum actionEnum = CrossActionEnum.getAction(validateResult.get("actionId").toString());

            // The seven listed actions each produce one message built with the action's prompt id
            // and the checked bill type. Every other action is only logged and produces no
            // message.
            switch (actionEnum) {
                case QUIT:
                case QUIT_S:
                case TRANSFERINCO:
                case TRANSFEROUTCO:
                case RETIRE:
                case PARTTIME:
                case CROCOM_PARTTIME:
                    Map<String, Object> msgQuit = CrossValidateUtils.getCrossValidateMsg(checkPersonName , validateResult, actionEnum.getPrompId(), actionEnum, checkBillType);
                    msgs.add(msgQuit);
                    break;
                default:
                    logger.error("PersonnelAffairsCoreHR->getCrossValidateMsg operation types that do not need to be processed, actionId is : [{}]", actionEnum.getActionId());
                    break;
            }
        });

        return msgs;
    }
}
