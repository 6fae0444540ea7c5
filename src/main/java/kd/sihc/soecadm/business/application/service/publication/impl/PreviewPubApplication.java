/*
 * Strategy of template preview on the batch bill (BAR_PREVIEW, BTN_PREVIEW): shows the preview of
 * the bill's template through PubTempDomainService.showTempFormHandle, passing the stored rich
 * text on (not a refresh). List operations do nothing.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.sihc.soecadm.business.application.service.publication.IPubStrategyApplicationService;
import kd.sihc.soecadm.business.domain.publication.IPubTempDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubTempDomainService;

/**
 * 公示模板预览策略
 */
public class PreviewPubApplication extends IPubStrategyApplicationService {
    private static final IPubTempDomainService pubTempDomainService = new PubTempDomainService();

    @Override
    public void billAfterDoOperateSolver(IFormView view, AbstractOperate abstractOperate) {
        pubTempDomainService.showTempFormHandle(view, Boolean.FALSE);
    }
}
