/*
 * Domain service of the pre-appointment conversation bill (soecadm_convo): repository access by
 * id, by id list and for inserts and updates, and the helpers the conversation input dialogs use
 * to fill their rows, copy entered values back onto a record and load the fields they read.
 */
package kd.sihc.soecadm.business.domain.convo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.form.IFormView;

/**
 * 任前谈话领域服务
 */
public interface IConvoDomainService {

    /**
     * 新增谈话
     *
     * @param convo 谈话数据
     */
    void insertConvo(DynamicObject convo);

    /**
     * 根据id集合查询谈话
     *
     * @param convoIdList 谈话id集合
     * @return 谈话集合
     */
    List<DynamicObject> selectConvoListByIdList(List<Long> convoIdList);

    /**
     * 更新谈话
     *
     * @param convo 谈话数据
     * @return 更新后的谈话数据
     */
    DynamicObject updateConvo(DynamicObject convo);

    /**
     * 批量更新谈话
     *
     * @param convoList 谈话集合
     */
    void updateConvo(List<DynamicObject> convoList);

    /**
     * 表单分录赋值
     *
     * @param view      页面view对象
     * @param convoList 谈话集合
     */
    void setValueHandle(IFormView view, List<DynamicObject> convoList);

    /**
     * 录入值赋值到谈话
     *
     * @param convo    谈话数据
     * @param inpConvo 录入数据
     */
    void setValueHandle(DynamicObject convo, DynamicObject inpConvo);

    /**
     * 操作加载字段
     *
     * @param args 加载字段事件参数
     */
    void addProperty(PreparePropertysEventArgs args);

    /**
     * 根据id查询谈话
     *
     * @param convoId 谈话id
     * @return 谈话数据
     */
    DynamicObject selectConvoById(Long convoId);
}
