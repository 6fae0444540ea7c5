/*
 * Strategy of the publication-person path for BAR_ENTERPUB: the form, a new publication batch listing
 * the chosen persons, is passed to InputPubHandleDomainService.enterPubHandle. The person path always
 * comes in as a form operation, so list operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IInputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.InputPubHandleDomainService;

/**
 * 公示人员-录入公示策略
 */
public class EnterPubPerApplication extends IPubStrategyApplicationService {
    private static final IInputPubHandleDomainService inputPubHandleDomainService = new InputPubHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        inputPubHandleDomainService.enterPubHandle(view, abstractOperate);
    }
}
