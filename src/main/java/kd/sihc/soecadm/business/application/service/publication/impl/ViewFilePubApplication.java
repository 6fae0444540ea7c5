/*
 * Strategy of "view file" on a batch (BTN_VIEWFILE): the bill's own batch goes to
 * PubBatHandleDomainService.downloadPubHandle, which hands its attachments and, for a template
 * batch, the PDF of its content to the browser. List operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubBatHandleDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubBatHandleDomainService;

/**
 * 查看公示文件策略
 */
public class ViewFilePubApplication extends IPubStrategyApplicationService {
    private static final IPubBatHandleDomainService pubBatHandleDomainService = new PubBatHandleDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubBatHandleDomainService.downloadPubHandle(getViewPubBatList(view), abstractOperate, view);
    }
}
