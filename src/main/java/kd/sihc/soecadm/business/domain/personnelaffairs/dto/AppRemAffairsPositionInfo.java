/*
 * Builds the appoint or remove position part of an affairs record as a flat map. builder takes an
 * AppRemAffairTypeEnum whose number becomes a prefix on most keys, so the same builder serves both
 * sides without key collisions when AppRemAffairs merges them. Each method puts one entry and
 * returns the builder, and build wraps the collected map.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairTypeEnum;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class AppRemAffairsPositionInfo {
    private Map<String, Object> infoMap;
    private AppRemAffairsPositionInfo() {
    }
    public static AppremAffairsAppremInfoBuilder builder(AppRemAffairTypeEnum typeEnum) {
        // With a type number P, company(7L) stores the key P + "company" mapped to 7. The prefix
        // stays fixed for the builder's lifetime.
        return new AppremAffairsAppremInfoBuilder(typeEnum.getNumber());
    }

    public static class AppremAffairsAppremInfoBuilder {
        private Map<String, Object> infoMap;
        private String prefix;
        /**
         * Package-private, so code outside this package reaches the builder only through
         * builder(typeEnum).
         */
        AppremAffairsAppremInfoBuilder(String prefix) {
            this.prefix = prefix;
            infoMap = Maps.newHashMapWithExpectedSize(16);
        }

        public AppremAffairsAppremInfoBuilder company(Long company) {
            infoMap.put(prefix + "company", company);
            return this;
        }

        public AppremAffairsAppremInfoBuilder department(Long department) {
            infoMap.put(prefix + "department", department);
            return this;
        }

        public AppremAffairsAppremInfoBuilder job(Long job) {
            infoMap.put(prefix + "job", job);
            return this;
        }

        public AppremAffairsAppremInfoBuilder position(Long position) {
            infoMap.put(prefix + "position", position);
            return this;
        }

        public AppremAffairsAppremInfoBuilder postype(Long postype) {
            infoMap.put(prefix + "postype", postype);
            return this;
        }

        /**
         * The method is named isamainpost, but its key suffix is ismainpost. The value is stored
         * as a String, not a Boolean.
         */
        public AppremAffairsAppremInfoBuilder isamainpost(String ismainpost) {
            infoMap.put(prefix + "ismainpost", ismainpost);
            return this;
        }

        /**
         * Unlike most keys, isapphang carries no prefix, so appoint and remove info share it and
         * the later merge in AppRemAffairs wins.
         */
        public AppremAffairsAppremInfoBuilder isAppHang(String isAppHang) {
            infoMap.put("isapphang", isAppHang);
            return this;
        }

        /**
         * isremhang is likewise unprefixed and shared between both sides.
         */
        public AppremAffairsAppremInfoBuilder isRemHang(String isRemHang) {
            infoMap.put("isremhang", isRemHang);
            return this;
        }

        public AppremAffairsAppremInfoBuilder cadreCategory(Long cadrecategoryId) {
            infoMap.put(prefix + "cadrecategory", cadrecategoryId);
            return this;
        }

        public AppremAffairsAppremInfoBuilder joblevel(Long joblevel) {
            infoMap.put(prefix + "joblevel", joblevel);
            return this;
        }

        public AppremAffairsAppremInfoBuilder jobgrade(Long jobgrade) {
            infoMap.put(prefix + "jobgrade", jobgrade);
            return this;
        }

        /**
         * The parameter ppointid is stored under prefix + appremid.
         */
        public AppremAffairsAppremInfoBuilder appremid(Long ppointid) {
            infoMap.put(prefix + "appremid", ppointid);
            return this;
        }

        /**
         * Stores the Date object itself, so later mutation of that Date also changes the map
         * entry.
         */
        public AppremAffairsAppremInfoBuilder effectdate(Date effectdate) {
            infoMap.put(prefix + "effectdate", effectdate);
            return this;
        }

        public AppremAffairsAppremInfoBuilder dispbatchnum(String dispbatchnum) {
            infoMap.put(prefix + "dispbatchnum", dispbatchnum);
            return this;
        }

        public AppremAffairsAppremInfoBuilder appointtype(Long appointtype) {
            infoMap.put(prefix + "appointtype", appointtype);
            return this;
        }

        public AppremAffairsAppremInfoBuilder apptreasongroup(Long apptreasongroup) {
            infoMap.put(prefix + "apptreasongroup", apptreasongroup);
            return this;
        }

        public AppremAffairsAppremInfoBuilder rappremrelid(Long rappremrelId) {
            // rappremrelid is also unprefixed, so only one value survives when both the appoint
            // and remove info set it.
            infoMap.put("rappremrelid", rappremrelId);
            return this;
        }

        public AppRemAffairsPositionInfo build() {
            AppRemAffairsPositionInfo appremAffairsAppremInfo  = new AppRemAffairsPositionInfo();
            // Hands over the builder's live map without copying, as AppRemAffairsBaseInfo does.
            appremAffairsAppremInfo.setInfoMap(infoMap);
            return appremAffairsAppremInfo;
        }
    }
}
