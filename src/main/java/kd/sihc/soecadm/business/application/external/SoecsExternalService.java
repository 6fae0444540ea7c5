/*
 * Reports system switches. It makes two calls to the soecs SystemConfigMService and reads one hbss
 * application parameter at the HR root org.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Objects;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.sihc.soebs.business.util.AppParamUtil;

public class SoecsExternalService {

  public Boolean enableSihc() {

    return (Boolean)
        HRMServiceHelper.invokeHRMPService(
            "soecs", "SystemConfigMService", "enableSihc", new Object[] {});
  }

  public Boolean getIfEndStatus() {
    return (Boolean)
        HRMServiceHelper.invokeHRMPService(
            "soecs", "SystemConfigMService", "getIfEndStatus", new Object[] {});
  }

    /**
     * 是否启用干部任免
     * @return 启用-Boolean.TRUE,不启用 Boolean.FALSE
     */
    public Boolean getOpenSihcCadm() {
        Long DEFAULT_ORG_ID = OrgServiceUtil.getHRRootOrgId();
        Object isOpenSihcCadm =  AppParamUtil.getAppParam("hbss", DEFAULT_ORG_ID, "isopencadm");
        // True only when the parameter equals the string "2". Null or any other value gives false.
        return Objects.nonNull(isOpenSihcCadm) && isOpenSihcCadm.equals("2");
    }
}
