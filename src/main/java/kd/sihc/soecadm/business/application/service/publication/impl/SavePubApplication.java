/*
 * Strategy of the batch bill's save button (BAR_SAVE): the bill's own batch goes to
 * PubBatHandleDomainService.savePubHandle, which checks it, links its persons, regenerates the Word
 * file of a template batch, runs the form's save and reports the result. List operations do
 * nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * 公示批次保存策略
 */
public class SavePubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubBatHandleDomainService.savePubHandle(getViewPubBatList(view), abstractOperate, view);
    }
}
