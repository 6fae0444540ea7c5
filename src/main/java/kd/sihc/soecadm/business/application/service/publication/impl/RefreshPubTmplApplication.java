/*
 * Strategy of the template refresh button (BTN_REFRESH): shows the template preview again through
 * PubTempDomainService.showTempFormHandle as a refresh, so the content is rebuilt from the template
 * instead of the stored rich text. List operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubTempDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubTempDomainService;

/**
 * 刷新公示模板策略
 */
public class RefreshPubTmplApplication extends IPubStrategyApplicationService {
    private static final IPubTempDomainService pubTempDomainService = new PubTempDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubTempDomainService.showTempFormHandle(view, Boolean.TRUE);
    }
}
