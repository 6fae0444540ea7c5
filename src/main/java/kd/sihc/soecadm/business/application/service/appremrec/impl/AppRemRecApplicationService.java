/*
 * Forwards record reads and position-name updates to the appointment/removal record domain
 * service. It is made with new as well as through the service factories, so it keeps no state of
 * its own besides the domain service.
 */
package kd.sihc.soecadm.business.application.service.appremrec.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.application.service.appremrec.IAppRemRecApplicationService;
import kd.sihc.soecadm.business.domain.appremrec.IAppRemRecDomainService;
import kd.sihc.soecadm.business.domain.appremrec.impl.AppRemRecDomainService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class AppRemRecApplicationService implements IAppRemRecApplicationService {

    private final IAppRemRecDomainService appRemRecDomainService = ServiceFactory.getService(AppRemRecDomainService.class);

    @Override
    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return appRemRecDomainService.queryOne(selectProperties, filter);
    }

    @Override
    public void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap) {
        appRemRecDomainService.updateByAppRemReg(appRemRegId, valueMap);
    }
}
