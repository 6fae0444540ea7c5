/*
 * Strategy of "enter publication" on the batch bill (BAR_ENTERPUB) and on the batch list
 * (TBL_ENTERPUB). The bill passes its own batch, the list the batches the operation succeeded on,
 * to PubBatHandleDomainService.enterPubHandle.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * 录入公示策略
 */
public class EnterPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubBatHandleDomainService.enterPubHandle(getViewPubBatList(view), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        successPubBatHandle(operationResult, pubBatList -> pubBatHandleDomainService.enterPubHandle(pubBatList, abstractOperate, view));
    }
}
