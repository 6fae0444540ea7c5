/*
 * Fills the one recognised template key with the current position name that AppRemRegService
 * reports for the record's "appremregid"; other keys produce no parameter.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

public class ReviewFileMapping extends StdTplDoVarMapping {
    /**
     * The service is resolved once per mapping instance through ServiceFactory.
     */
    private final AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);
    @Override
    public List<WordDownParam> writeWordDownParam(DynamicObject mainData, List<String> keySets) {
        List<WordDownParam> wordDownParams = Lists.newArrayListWithExpectedSize(keySets.size());
        // Read once before the loop and passed, together with true, to getCurrentPositionName for
        // the matching key.
        long appRemRegId = mainData.getLong("appremregid");
        for (String key : keySets) {
            WordDownParam wordDownParam = new WordDownParam();
            if ("\u73b0\u4efb\u804c\u62fc\u63a5\u5b57\u7b26\u4e32".equals(key)){
                String curPosName = appRemRegService.getCurrentPositionName(appRemRegId,true);
                wordDownParam.setValue(curPosName);
                wordDownParam.setKey(key);
                // A single string result, tagged type "1" as in the other mappings.
                wordDownParam.setType("1");
                wordDownParams.add(wordDownParam);
            }
        }
        return wordDownParams;
    }

    @Override
    public List<WordDownParam> writeWordDownParamForPre(DynamicObject mainData, List<String> keySets, List<Object> entryPkIds, String entryFieldName) {
        return null;
    }
}
