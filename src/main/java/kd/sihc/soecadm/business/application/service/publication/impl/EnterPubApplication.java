/*
 * Strategy of "enter publication" on the batch bill (BAR_ENTERPUB) and on the batch list
 * (TBL_ENTERPUB). The bill passes its own batch, the list the batches the operation succeeded on,
 * to PubBatHandleDomainService.enterPubHandle.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Collections;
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
 * 录入公示策略
 */
public class EnterPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        pubBatHandleDomainService.enterPubHandle(Collections.singletonList(pubBat), abstractOperate, view);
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
        pubBatHandleDomainService.enterPubHandle(pubBatList, abstractOperate, view);
    }
}
