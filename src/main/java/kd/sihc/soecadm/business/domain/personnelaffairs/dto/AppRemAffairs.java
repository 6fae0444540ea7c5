/*
 * Merges base, appoint and remove info maps into one flat map. Later putAll calls overwrite
 * earlier keys, so unprefixed keys shared by appoint and remove info, such as isapphang or
 * rappremrelid, keep whichever value was merged last.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import com.google.common.collect.Maps;

import java.util.Map;

public class AppRemAffairs {
    private Map<String, Object> infoMap = Maps.newHashMapWithExpectedSize(16);

    public void setBaseInfo(AppRemAffairsBaseInfo appRemAffairsBaseInfo) {
        infoMap.putAll(appRemAffairsBaseInfo.getInfoMap());
    }

    public void setAppointInfo(AppRemAffairsPositionInfo positionInfo) {
        infoMap.putAll(positionInfo.getInfoMap());
    }

    public void setRemoveInfo(AppRemAffairsPositionInfo positionInfo) {
        infoMap.putAll(positionInfo.getInfoMap());

    }

    public Map<String, Object> getInfoMap() {
        return infoMap;
    }

}
