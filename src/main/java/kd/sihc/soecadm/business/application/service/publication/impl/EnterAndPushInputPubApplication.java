/*
 * Strategy of the publication input form's "enter and push" button (BTN_ENTERANDPUSH): the form
 * is passed to InputPubHandleDomainService.enterAndPushPubHandle. List operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IInputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.InputPubHandleDomainService;

/**
 * 公示录入-录入并推送公示策略
 */
public class EnterAndPushInputPubApplication extends IPubStrategyApplicationService {
    private static final IInputPubHandleDomainService inputPubHandleDomainService = new InputPubHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        inputPubHandleDomainService.enterAndPushPubHandle(view, abstractOperate);
    }
}
