/*
 * Strategy of deleting publication batches, on the bill (BAR_DEL) and on the list (TBL_DEL). The
 * persons linked to the deleted batches by pubbatid are handed to
 * PubBatHandleDomainService.delPubHandle, which unlinks them and sets them back to pending; from a
 * bill the parent list is refreshed and the bill closed.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.IPubPerDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService;

/**
 * 删除公示策略
 */
public class DeletePubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();
    private static final IPubPerDomainService pubPerDomainService = new PubPerDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        long pubBatId = view.getModel().getDataEntity(true).getLong("id");
        // A bill that was never saved has id 0 and no linked persons; 0 is not queried, since
        // every unlinked person carries pubbatid 0.
        List<DynamicObject> pubPerList = 0L == pubBatId ? Collections.emptyList()
            : pubPerDomainService.selectPubPerListByPubBatIdList(Collections.singletonList(pubBatId));
        pubBatHandleDomainService.delPubHandle(pubPerList, abstractOperate, view);
    }

    @Override
    public void listAfterDoOperateSolver(ListView view, AbstractOperate abstractOperate, OperationResult operationResult) {
        List<Long> pubBatIdList = getSuccessIdList(operationResult).stream()
            .filter(pubBatId -> 0L != pubBatId)
            .collect(Collectors.toList());
        if (pubBatIdList.isEmpty()) {
            return;
        }
        // The persons are found through their pubbatid link, since the batches themselves are
        // already deleted.
        List<DynamicObject> pubPerList = pubPerDomainService.selectPubPerListByPubBatIdList(pubBatIdList);
        pubBatHandleDomainService.delPubHandle(pubPerList, abstractOperate, view);
    }
}
