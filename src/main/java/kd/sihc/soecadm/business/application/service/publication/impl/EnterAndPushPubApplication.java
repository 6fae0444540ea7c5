/*
 * Strategy of "enter and push" on the batch bill (BAR_ENTERANDPUSH): the bill's own batch goes to
 * PubBatHandleDomainService.enterAndPushPubHandle. List operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * 录入并推送公示策略
 */
public class EnterAndPushPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubBatHandleDomainService.enterAndPushPubHandle(getViewPubBatList(view), abstractOperate, view);
    }
}
