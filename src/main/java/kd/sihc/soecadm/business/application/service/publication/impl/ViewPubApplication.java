/*
 * Strategy of "view publication" (BTN_VIEWPUB): opens the publication view form for one batch
 * through PubBatHandleDomainService.viewPubHandle. From a list it is the first batch the operation
 * succeeded on; from a bill it is the bill's own batch.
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
 * 查看公示策略
 */
public class ViewPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatDomainService pubBatDomainService = new PubBatDomainService();
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        DynamicObject pubBat = view.getModel().getDataEntity(true);
        pubBatHandleDomainService.viewPubHandle(pubBat, abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        List<Long> pubBatIdList = getSuccessIdList(operationResult);
        if (pubBatIdList.isEmpty()) {
            return;
        }
        // The view form shows a single batch, so only the first successful id is opened.
        List<DynamicObject> pubBatList = pubBatDomainService.selectPubBatListByIdList(pubBatIdList.subList(0, 1));
        if (pubBatList.isEmpty()) {
            return;
        }
        pubBatHandleDomainService.viewPubHandle(pubBatList.get(0), abstractOperate, view);
    }
}
