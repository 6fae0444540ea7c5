/*
 * Publication template support: the preview of a batch's template, the parameters it is built
 * from, the field-to-label maps of the template variables and the person details that fill them.
 */
package kd.sihc.soecadm.business.domain.publication;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 公示模板领域服务
 */
public interface IPubTempDomainService {

    /**
     * 展示模板预览
     *
     * @param view      页面view对象
     * @param isRefresh 是否刷新
     */
    void showTempFormHandle(IFormView view, Boolean isRefresh);

    /**
     * 构造模板预览参数
     *
     * @param view      页面view对象
     * @param isRefresh 是否刷新
     * @return 参数map
     */
    Map<String, Object> customParamHandle(IFormView view, Boolean isRefresh);

    /**
     * 构造标签变量map
     *
     * @param useSceneId 使用场景id
     * @param map        待填充的map
     * @return 填充后的map
     */
    Map<String, String> constructLabelVariablesMap(Long useSceneId, Map<String, String> map);

    /**
     * 公示字段标签map
     *
     * @return 字段-标签map
     */
    Map<String, String> getPubCityFieldMap();

    /**
     * 外部人员信息处理
     *
     * @param appRemPer 任免人员
     * @param perMap    人员信息map
     */
    void outsiderHandle(DynamicObject appRemPer, Map<String, Object> perMap);

    /**
     * 员工信息处理
     *
     * @param appRemPer 任免人员
     * @param perMap    人员信息map
     */
    void employeeHandle(DynamicObject appRemPer, Map<String, Object> perMap);
}
