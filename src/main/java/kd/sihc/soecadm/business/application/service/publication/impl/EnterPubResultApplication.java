/*
 * Strategy of the batch list's "enter publication result" button (TBL_ENTERPUBRS): the batches
 * the operation succeeded on go to PubBatHandleDomainService.enterPubResultHandle, which opens the
 * single or multi result form. Bill operations do nothing.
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
 * 录入公示结果策略
 */
public class EnterPubResultApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        successPubBatHandle(operationResult, pubBatList -> pubBatHandleDomainService.enterPubResultHandle(pubBatList, abstractOperate, view));
    }
}
