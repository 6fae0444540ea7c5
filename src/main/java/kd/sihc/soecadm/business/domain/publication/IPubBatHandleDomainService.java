/*
 * Operations on publication batches (soecadm_pubbat) run after a list or form operation: Word file
 * generation, downloads, saving, pushing, result entry, completion, viewing, deleting and the
 * rebuild of a batch's permission rows from its persons.
 */
package kd.sihc.soecadm.business.domain.publication;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;

/**
 * 公示批次操作领域服务
 */
public interface IPubBatHandleDomainService {

    /**
     * 文件上传转存
     *
     * @param pubBat 公示批次
     * @param view   页面view对象
     * @return 文件路径，生成失败时为空串
     */
    String wordUploadHandle(DynamicObject pubBat, IFormView view);

    /**
     * 下载
     *
     * @param pubBatList      公示批次集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void downloadPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 录入公示结果
     *
     * @param pubBatList      公示批次集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void enterPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 保存公示
     *
     * @param pubBatList      公示批次集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void savePubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 推送公示
     *
     * @param pubBatList      公示批次集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void pushHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 推送公示确认
     *
     * @param pubBatList 公示批次集合
     * @param view       页面view对象
     */
    void pushFormShowHandle(List<DynamicObject> pubBatList, IFormView view);

    /**
     * 录入公示结果（公示信息已办结）
     *
     * @param pubBatList      公示批次集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void enterPubResultHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 公示已办结
     *
     * @param pubBatList      公示批次集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void complPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 结果展示
     *
     * @param totalCount      总数
     * @param successCount    成功数
     * @param errorMsgList    错误信息集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void showErrorForm(Integer totalCount, Integer successCount, List<String> errorMsgList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 下载附件及公示文件
     *
     * @param pubBatList 公示批次集合
     * @param view       页面view对象
     */
    void downloadHandle(List<DynamicObject> pubBatList, IFormView view);

    /**
     * 查看公示信息
     *
     * @param pubBat          公示批次
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void viewPubHandle(DynamicObject pubBat, AbstractOperate abstractOperate, IFormView view);

    /**
     * 删除公示
     *
     * @param pubPerList      公示人员集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void delPubHandle(List<DynamicObject> pubPerList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 录入公示结果（直接推送公示）
     *
     * @param pubBatList      公示批次集合
     * @param abstractOperate 操作实体
     * @param view            页面view对象
     */
    void enterAndPushPubHandle(List<DynamicObject> pubBatList, AbstractOperate abstractOperate, IFormView view);

    /**
     * 权限处理
     *
     * @param pubPerList 公示人员集合
     * @param pubBat     公示批次
     */
    void authHandle(List<DynamicObject> pubPerList, DynamicObject pubBat);
}
