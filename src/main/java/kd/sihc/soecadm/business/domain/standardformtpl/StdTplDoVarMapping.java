/*
 * Base of the per-form variable mappings of the standard-form export. A mapping turns the template
 * variable keys of a Word template into WordDownParam values read from one record, or, for a
 * pre-activity card, from the selected entries of that card.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.common.WordDownParam;

/**
 * 制式文件模板变量映射
 */
public abstract class StdTplDoVarMapping {

    /**
     * 按单据数据填充模板变量
     *
     * @param mainData 单据数据
     * @param keySets  模板变量
     * @return 模板替换参数
     */
    public abstract List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets);

    /**
     * 按卡片分录填充模板变量
     *
     * @param mainData       卡片数据
     * @param keySets        模板变量
     * @param entryPkIds     选中的分录id
     * @param entryFieldName 分录标识
     * @return 模板替换参数
     */
    public abstract List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets,
                                                                 List<Object> entryPkIds, String entryFieldName);
}
