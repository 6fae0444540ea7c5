/*
 * Builds the base-information part of an affairs record as a flat map keyed by field names. Each
 * builder method puts one entry and returns the builder for chaining, and build wraps the
 * collected map in an instance that AppRemAffairs.setBaseInfo merges in. Calling the same builder
 * method twice replaces the earlier value.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.dto;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemAffairsSourceEnum;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AppRemAffairsBaseInfo {
    private Map<String, Object> infoMap;
    /**
     * Private, so new instances come only from the builder, although the Lombok setter can still
     * replace the map afterwards.
     */
    private AppRemAffairsBaseInfo() {
    }

    public static AppremAffairsBaseInfoBuilder builder() {
        return new AppremAffairsBaseInfoBuilder();
    }

    public static class AppremAffairsBaseInfoBuilder {
        private Map<String, Object> infoMap = Maps.newHashMapWithExpectedSize(16);

        private AppremAffairsBaseInfoBuilder() {
        }


        public AppremAffairsBaseInfoBuilder id(Long id) {
            infoMap.put("id", id);
            return this;
        }

        public AppremAffairsBaseInfoBuilder billNo(String billNo) {
            // Stored under the lowercase key billno, not billNo.
            infoMap.put("billno", billNo);
            return this;
        }

        public AppremAffairsBaseInfoBuilder validstatus(String validStatus) {
            infoMap.put("validstatus", validStatus);
            return this;
        }

        public AppremAffairsBaseInfoBuilder affresult(String affresult) {
            infoMap.put("affresult", affresult);
            return this;
        }

        public AppremAffairsBaseInfoBuilder org(Long org) {
            infoMap.put("org", org);
            return this;
        }

        public AppremAffairsBaseInfoBuilder affaction(Long affaction) {
            infoMap.put("affaction", affaction);
            return this;
        }

        public AppremAffairsBaseInfoBuilder appremregid(Long appremregid) {
            infoMap.put("appremregid", appremregid);
            return this;
        }

        public AppremAffairsBaseInfoBuilder source(AppRemAffairsSourceEnum source) {
            // Stores the enum's number rather than the enum itself, so a null source throws here.
            infoMap.put("source", source.getNumber());
            return this;
        }
        public AppremAffairsBaseInfoBuilder executenum(int executenum) {
            infoMap.put("executenum", executenum);
            return this;
        }


        public AppremAffairsBaseInfoBuilder employee(Long employee) {
            // The employee id goes under the key bb_em_tid rather than employee.
            infoMap.put("bb_em_tid", employee);
            return this;
        }

        public AppRemAffairsBaseInfo build() {
            AppRemAffairsBaseInfo appremAffairsBaseInfo = new AppRemAffairsBaseInfo();
            // The builder's own map is handed over without copying, so calls on the same builder
            // after build also change the built instance.
            appremAffairsBaseInfo.setInfoMap(infoMap);
            return appremAffairsBaseInfo;
        }
    }
}
