/*
 * Strategy of the batch list's download button (TBL_DOWNPUB): the batches the operation succeeded
 * on go to PubBatHandleDomainService.downloadPubHandle, which downloads their attachments and the
 * PDF of each template batch. Bill operations do nothing.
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
 * 下载公示策略
 */
public class DownloadPubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        successPubBatHandle(operationResult, pubBatList -> pubBatHandleDomainService.downloadPubHandle(pubBatList, abstractOperate, view));
    }
}
