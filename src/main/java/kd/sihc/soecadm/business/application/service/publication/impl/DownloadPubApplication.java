/*
 * Strategy of the batch list's download button (TBL_DOWNPUB): the batches the operation succeeded
 * on go to PubBatHandleDomainService.downloadPubHandle, which downloads their attachments and the
 * PDF of each template batch. Bill operations do nothing.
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
 * 下载公示策略
 */
public class DownloadPubApplication extends IPubStrategyApplicationService {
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
        pubBatHandleDomainService.downloadPubHandle(pubBatList, abstractOperate, view);
    }
}
