/*
 * Strategy of "push publication". On the batch list (TBL_PUSHPUB) the batches the operation
 * succeeded on go to pushFormShowHandle, which asks for confirmation; the list plugin's confirm
 * callback then pushes them. On the batch bill (BAR_PUSHPUB) the bill's own batch is pushed at once
 * through pushHandle.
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
 * 推送公示策略
 */
public class PushPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubBatHandleDomainService.pushHandle(getViewPubBatList(view), abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        successPubBatHandle(operationResult, pubBatList -> pubBatHandleDomainService.pushFormShowHandle(pubBatList, view));
    }
}
