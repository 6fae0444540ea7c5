/*
 * Strategy of the publication input form's save button (BTN_SAVE): the form is passed to
 * InputPubHandleDomainService.savePubHandle, which creates the batch from the listed persons.
 * List operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IInputPubHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.InputPubHandleDomainService;

/**
 * 公示录入保存策略
 */
public class SaveInputPubApplication extends IPubStrategyApplicationService {
    private static final IInputPubHandleDomainService inputPubHandleDomainService = new InputPubHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        inputPubHandleDomainService.savePubHandle(view, abstractOperate);
    }
}
