/*
 * Facade over the personnel-change application (hpfs). invokerPerChgCrossValidateBatch sends the
 * cross-business check parameters of several persons in one call and hands back the untyped
 * response: {success: Boolean, data: Map<Long employeeId, List<{actionId, billNo, crossValidRes}>>}
 * listing, per employee, the other personnel changes still pending for that person.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

public class PersonalChangeExternalService {

  private static final Log LOG = LogFactory.getLog(PersonalChangeExternalService.class);

  /**
   * 人员异动交叉业务批量校验
   *
   * @param checkParams 每人一组：actionId、effectTime、personName、employeeId、billType、billNo、assignmentId
   * @return success、data（员工id -> 其他在途异动）
   */
  public static Map<String, Object> invokerPerChgCrossValidateBatch(List<Map<String, Object>> checkParams) {
    LOG.info("PersonalChangeExternalService.invokerPerChgCrossValidateBatch params:{}", checkParams);
    return (Map<String, Object>)
        DispatchServiceHelper.invokeBizService(
            "hrmp",
            "hpfs",
            "IHPFSPerChgCrossValidateService",
            "perChgCrossValidateBatch",
            new Object[] {checkParams});
  }
}
