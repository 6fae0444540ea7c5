/*
 * Strategy of "publication completed", on the batch bill (BAR_COMPLPUB) and on the batch list
 * (TBL_COMPLPUB). The bill passes its own batch, the list the batches the operation succeeded on,
 * to PubBatHandleDomainService.complPubHandle, which closes them and passes or terminates the
 * persons' activity tasks by their publication result.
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
 * 公示办结策略
 */
public class ComplPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubBatHandleDomainService.complPubHandle(getViewPubBatList(view), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        successPubBatHandle(operationResult, pubBatList -> pubBatHandleDomainService.complPubHandle(pubBatList, abstractOperate, view));
    }
}
