/*
 * Strategy of the batch bill's submit button (BAR_SUBMIT). A submitted batch is kept the same way
 * a saved one is: its own batch goes to PubBatHandleDomainService.savePubHandle, which links its
 * persons, regenerates the Word file of a template batch and stores it. List operations do
 * nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * 公示批次提交策略
 */
public class SubmitPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubBatHandleDomainService.savePubHandle(getViewPubBatList(view), abstractOperate, view);
    }
}
