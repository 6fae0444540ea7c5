/*
 * Passes a list of cross-validation parameters to the personnel affairs domain service for a
 * person overlap check and returns its result list unchanged. The domain service is looked up once
 * through ServiceFactory and shared by every instance.
 */
package kd.sihc.soecadm.business.application.service.personnelaffairs;

import java.util.List;

import kd.sihc.soecadm.business.domain.personnelaffairs.PersonnelAffairsDomainService;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateParamDto;
import kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate.CrossValidateResDto;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class PersAffairsApplicationService {
    private static final PersonnelAffairsDomainService personnelAffairsDomainService = ServiceFactory.getService(PersonnelAffairsDomainService.class);

    public List<CrossValidateResDto> personOverlapCheck(List<CrossValidateParamDto> crossValidateParam) {
        return personnelAffairsDomainService.personOverlapCheck(crossValidateParam);
    }
}
