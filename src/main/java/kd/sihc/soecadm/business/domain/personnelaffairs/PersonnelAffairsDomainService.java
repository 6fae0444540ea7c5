/*
 * Entry point for personnel-change cross-business checks. It turns the DTO parameters into maps
 * and runs them through an extension registered as personChgSHR when one exists, or else through
 * the built-in CoreHR check. The resulting maps are then converted into CrossValidateResDto
 * objects, one per checked bill. Both the extension factory and the default checker are static and
 * shared.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.extension.ExtensionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateMsg;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateUtils;

/**
 * 人员异动信息校验，其中封装了SPI扩展点
 */
public class PersonnelAffairsDomainService {

    private static final Log logger = LogFactory.getLog(PersonnelAffairsDomainService.class);
    /**
     * Extension key under which an IPersonnelAffairs implementation can replace the built-in
     * check.
     */
    private static String PERSONCHG_SHR = "personChgSHR";

    /**
     * Looked up once when the class loads and shared by all instances.
     */
    private static ExtensionFactory<IPersonnelAffairs> personnelAffairsSPI = ExtensionFactory.getExtensionFacotry(IPersonnelAffairs.class);
    private static PersonnelAffairsCoreHR perAffairs = new PersonnelAffairsCoreHR();

    /**
     * 人员异动交叉业务校验
     *
     * @param crossValidateParam 校验参数
     * @return 各单据的校验结果
     */
    public List<CrossValidateResDto> personOverlapCheck(List<CrossValidateParamDto> crossValidateParam) {

        // 组装校验参数，存在扩展实现时优先使用扩展
        List<Map<String, Object>> params = CrossValidateUtils.getCheckParamList(crossValidateParam);
        // The choice between extension and default is made on every call, so a registered
        // extension always takes precedence.
        boolean isHaveSpi = personnelAffairsSPI.existsExtension(PERSONCHG_SHR);
        List<Map<String, Object>> checkRes;
        if(isHaveSpi) {
            checkRes = personnelAffairsSPI.getExtension(PERSONCHG_SHR).personOverlapCheck(params);
        }else {
            checkRes = perAffairs.personOverlapCheck(params);
        }

        // 封装返回参数
        List<CrossValidateResDto> crossValidateRes = getCrossValidateResDtoBycheckRes(checkRes);

        return crossValidateRes;
    }

    /**
     * 格式化返回结果
     */
    private static List<CrossValidateResDto> getCrossValidateResDtoBycheckRes(List<Map<String, Object>> checkResMaps) {
        // billNo and checkPersonName must be present, since toString is called on them.
        // checkResBoolen must be a non-null Boolean for the cast to boolean. For example,
        // {billNo:"B1", checkPersonName:"X", checkResBoolen:false} gives a DTO with no messages
        // set.
        // A null list, returned when the check service's response fails validation, gives none.
        if (checkResMaps == null) {
            return new ArrayList<>(0);
        }
        List<CrossValidateResDto> crossValidateRes = new ArrayList<>(checkResMaps.size());
        for (Map<String, Object> billCheckRes : checkResMaps) {
            CrossValidateResDto resDto = new CrossValidateResDto();
            resDto.setBillNo(billCheckRes.get("billNo").toString());
            resDto.setPersonName(billCheckRes.get("checkPersonName").toString());
            boolean checkResBoolen = (boolean)billCheckRes.get("checkResBoolen");
            // 检查结果为true
            if (checkResBoolen) {
                List<CrossValidateMsg> msgs = new ArrayList<>(1);
                List<Map<String, Object>> checkResMsgs = (List<Map<String, Object>>) billCheckRes.get("checkResMsgs");
                for (Map<String, Object> checkResMsg : checkResMsgs) {
                    CrossValidateMsg msg = new CrossValidateMsg();
                    // msgInfo is optional and is left unset when empty, but msgType must be
                    // present in every message.
                    if (!HRObjectUtils.isEmpty(checkResMsg.get("msgInfo"))) {
                        msg.setMsgInfo(checkResMsg.get("msgInfo").toString());
                    }
                    msg.setMsgType(checkResMsg.get("msgType").toString());
                    msgs.add(msg);
                }
                resDto.setMsgs(msgs);
            }
            crossValidateRes.add(resDto);
        }
        return crossValidateRes;
    }
}
