/*
 * Strategy of the batch list's "enter publication result" button (TBL_ENTERPUBRS): the batches
 * the operation succeeded on go to PubBatHandleDomainService.enterPubResultHandle, which opens the
 * single or multi result form. Bill operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * 录入公示结果策略
 */
public class EnterPubResultApplication extends IPubStrategyApplicationService {
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {

    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        List<Long> pubBatIdList = getSuccessIdList(operationResult);
        // Nothing succeeded, so there is no batch to work on; the platform has already reported
        // the failures.
        if (pubBatIdList.isEmpty()) {
            return;
        }
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatListByIdList(pubBatIdList);
        pubBatHandleDomainService.enterPubResultHandle(pubBatList, abstractOperate, view);
    }
}
