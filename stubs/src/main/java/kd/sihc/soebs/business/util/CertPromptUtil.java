/* Stand-in for the sibling module's certificate prompt helper (not the real one): builds the parameters of
 * the modal prompt forms shown after a certificate check. The forms are stand-in form numbers:
 * soebs_certverifyresult (check failed: custom params message, result, optname, personids = the global
 * person ids checked, employeeids = the matching employee ids) and soebs_certcountprompt (check passed with
 * a notice: custom param promptinfo). */
package kd.sihc.soebs.business.util;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

public class CertPromptUtil {

    public static FormShowParameter getCertVerifyFSParameterWithRes(CertResDTO<?> certResDTO, String optName,
        Map<Long, Long> employeeIdPidMap) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_certverifyresult");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("message", certResDTO == null ? null : certResDTO.getMessage());
        parameter.setCustomParam("result", certResDTO == null || certResDTO.getResult() == null ? null
            : String.valueOf(certResDTO.getResult()));
        parameter.setCustomParam("optname", optName);
        if (employeeIdPidMap != null) {
            parameter.setCustomParam("personids", new ArrayList<>(employeeIdPidMap.keySet()));
            parameter.setCustomParam("employeeids", new ArrayList<>(employeeIdPidMap.values()));
        }
        return parameter;
    }

    public static FormShowParameter getCertCountFormShowParameter(String promptInfo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("soebs_certcountprompt");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("promptinfo", promptInfo);
        return parameter;
    }
}
