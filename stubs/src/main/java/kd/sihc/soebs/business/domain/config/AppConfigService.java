/* Stand-in for the sibling module's configuration service (not the real one). It reads the parameters
 * of app "soebs" (any org) through AppParamUtil, i.e. rows of standin_appparam: "isclosecadrefile"
 * (cadre files switched off), "isreservefulltime" and "isreserveparttime" (keep full-time / part-time
 * posts on appointment). A value of true, "true" or "1" is on; a missing row is off. */
package kd.sihc.soebs.business.domain.config;

import kd.sihc.soebs.business.util.AppParamUtil;

import org.apache.commons.lang3.tuple.Pair;

public class AppConfigService {

    private static final AppConfigService INSTANCE = new AppConfigService();

    public static AppConfigService getInstance() {
        return INSTANCE;
    }

    private static boolean on(String key) {
        Object value = AppParamUtil.getAppParam("soebs", null, key);
        return value != null && ("true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value)));
    }

    public Boolean getIsCloseCadrefile() {
        return on("isclosecadrefile");
    }

    public Pair<Boolean, Boolean> isReserve() {
        return Pair.of(on("isreservefulltime"), on("isreserveparttime"));
    }
}
