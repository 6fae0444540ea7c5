/* Stand-in for the SDK's parameter helper of this module (not the real one): the module's settings
 * are one row of the store's entity "soecadm_param" (name chosen here) with the fields
 * isshowexceedprocess (boolean: whether the "show exceeded processing" switch is on) and
 * orgprocessrule ("1" organisational processing kept per bill, "2" per person). Without a row, or
 * with an empty rule, the switch is off and the rule is "1". */
package kd.sdk.sihc.soecadm.business.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class SOECADMServiceHelper {

    /** Entity of the module settings. */
    public static final String PARAM_ENTITY = "soecadm_param";

    private static final String DEFAULT_ORG_PROCESS_RULE = "1";

    private SOECADMServiceHelper() {
    }

    public static Boolean getIsShowExceedProcess() {
        DynamicObject param = getParam();
        return param != null && param.getBoolean("isshowexceedprocess");
    }

    public static String getOrgProcessRule() {
        DynamicObject param = getParam();
        String rule = param == null ? null : param.getString("orgprocessrule");
        return rule == null || rule.trim().isEmpty() ? DEFAULT_ORG_PROCESS_RULE : rule.trim();
    }

    private static DynamicObject getParam() {
        List<DynamicObject> rows = Store.all(PARAM_ENTITY);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
