/*
 * Operations of the publication input form, whose model is a new publication batch
 * (soecadm_pubbat) listing the persons to publish: save, enter and enter-and-push.
 */
package kd.sihc.soecadm.business.domain.publication;

import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

/**
 * 任前公示,公示录入相关领域服务
 */
public interface IInputPubHandleDomainService {

    /**
     * 保存
     *
     * @param view            页面view对象
     * @param abstractOperate 操作实体
     */
    void savePubHandle(IFormView view, AbstractOperate abstractOperate);

    /**
     * 录入公示
     *
     * @param view            页面view对象
     * @param abstractOperate 操作实体
     */
    void enterPubHandle(IFormView view, AbstractOperate abstractOperate);

    /**
     * 录入并推送公示
     *
     * @param view            页面view对象
     * @param abstractOperate 操作实体
     */
    void enterAndPushPubHandle(IFormView view, AbstractOperate abstractOperate);
}
