/* Stand-in for the SDK's extension point (not the real one): fills the placeholders of standard
 * (Word) form templates. writeWordDownParamMultiPerson is a default method: with nothing to add
 * for a multi-person template it gives an empty list. */
package kd.sdk.sihc.soecadm.business.extpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.common.WordDownParam;

public interface IStandardFileExportExtPlugin {

    List<WordDownParam> beforeDownloadWriteParam(DynamicObject mainData, List<String> keySets, DynamicObject wordTpl);

    List<WordDownParam> beforeDownloadWriteParamForPre(String preActivityEntity, long preActivityBillId,
        DynamicObject cardData, List<String> keySets, DynamicObject wordTpl, List<Object> entryPkIds,
        String entryFieldName);

    List<WordDownParam> writeWordDownParamForPreBill(DynamicObject mainData, List<String> keySets,
        DynamicObject wordTpl, Map<String, Object> param);

    default List<WordDownParam> writeWordDownParamMultiPerson(List<DynamicObject> dataList, List<String> keySets,
        DynamicObject wordTpl) {
        return new ArrayList<>();
    }
}
