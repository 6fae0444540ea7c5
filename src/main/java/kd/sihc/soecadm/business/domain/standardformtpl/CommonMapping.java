/*
 * Builds Word download parameters for a print template by resolving each requested variable to a
 * value on the main data object. On every call, the template's Text controls are scanned once to
 * map each "=$"-prefixed variable name to the field it is bound to. Each key is then filled from
 * that bound field. When that yields nothing, the key is filled from the first property whose
 * Chinese display name equals the key.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.print.api.metedata.MetadataUtil;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import kd.sdk.sihc.soebs.common.WordDownParam;

import org.apache.commons.lang3.StringUtils;

public class CommonMapping extends StdTplDoVarMapping {
    /**
     * Print template id fixed at construction; every writeWordDownParam call loads the template
     * again by this id.
     */
    private String printTplId;

    public CommonMapping(String printTplId){
        this.printTplId = printTplId;
    }

    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        DataEntityPropertyCollection properties = mainData.getDataEntityType().getProperties();
        // The variable map is built once per call and shared by all keys.
        Map<String, String> varByPrintTemplate = getVarByPrintTemplate(String.valueOf(printTplId));
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
            Object value = null;
            if(varByPrintTemplate.containsKey(key)){
                String bindField = varByPrintTemplate.get(key);
                // The bound field is read only if the data object has that property; otherwise
                // value stays null and the fallback below runs.
                if(mainData.containsProperty(bindField)){
                    value = mainData.get(bindField);
                }
            }
            // 模板变量未绑定字段时，按中文显示名匹配属性
            if(value == null) {
                // Also runs when the bound field exists but holds null. Properties without a
                // display name are skipped, and the first property whose zh_CN name equals the key
                // wins.
                List<IDataEntityProperty> props = properties.stream().filter(prop -> prop.getDisplayName() != null)
                        .filter(prop -> key.equals(prop.getDisplayName().getLocaleValue_zh_CN())).collect(Collectors.toList());
                if (!props.isEmpty()) {
                    String propName = props.get(0).getName();
                    value = mainData.get(propName);
                }
            }
            wordDownParam.setValue(value);
            wordDownParam.setKey(key);
            // Every key gets a parameter, even when no value was found, and all of them are tagged
            // type "1".
            wordDownParam.setType("1");
            wordDownParams.add(wordDownParam);
        }
        return wordDownParams;
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets, List<Object> entryPkIds, String entryFieldName) {
        return null;
    }

    /**
     * The caller passes String.valueOf(printTplId), so the id arrives as a String and the metadata
     * lookup runs; missing metadata yields an empty map.
     */
    private Map<String, String> getVarByPrintTemplate(Object id) {
        Map<String, String> result = Maps.newHashMapWithExpectedSize(16);
        if (id instanceof Long) {
            Long longId = (Long) id;
            if (longId == 0L) {
                return result;
            }
        }
        PrintMetadata metadata = MetadataUtil.getMetadata((String) id);
        if (null == metadata) {
            return result;
        }
        List<List<Control>> pages = metadata.getPages();
        for (List<Control> page : pages) {
            for (Control control : page) {
                if (control instanceof Text) {
                    Text text = (Text) control;
                    String viewText = text.getViewText();
                    // The view text takes precedence: "=$Amount" maps the variable "Amount" to the
                    // control's bind field, and continue skips the bind text.
                    if (StringUtils.isNotEmpty(viewText) && viewText.startsWith("=$")) {
                        String bindField = text.getBindField();
                        result.put((viewText.substring(2)), bindField);
                        continue;
                    }
                    String bindText = (String) text.getBindText().getLocaleValue();
                    // Falls back to the localized bind text under the same "=$" rule; a later
                    // control with the same variable name overwrites the earlier entry.
                    if (StringUtils.isNotEmpty(bindText) && bindText.startsWith("=$")) {
                        String bindField = text.getBindField();
                        result.put((bindText.substring(2)), bindField);
                    }
                }
            }
        }
        return result;
    }
}
