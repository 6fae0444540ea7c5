/* Stand-ins for two hrcs services (not the real ones) used by the personnel-change affairs:
 * - hrcs/IHRCSService/getContentAndHtml(promptId) reads the prompt row with that id from the store's
 *   entity "hrcs_prompt" (name chosen here; fields content and html) and answers {content, html}; with no
 *   such row the map is empty, so the caller finds no content.
 * - hrcs/IHRCSStrategyService/getHrBuByBusinessType({orgId: [businessTypeId, ...]}, businessObjectId)
 *   answers one {orgId, businessType, hrBuId} per org and business type: the HR business unit comes from
 *   the store's entity "hrcs_hrbustrategy" (name chosen here; fields org, businesstype, hrbu and an
 *   optional bizobject that must then equal the business object), hrBuId 0 when no row fits.
 * And for the soecs system configuration: soecs/SystemConfigMService/enableSihc and getIfEndStatus read
 * the boolean fields enablesihc and ifendstatus of the first row of the store's entity
 * "soecs_systemconfig" (name chosen here); without a row both are off. */
package standin.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Remote;
import standin.Store;

public class AffairsHandlers implements Remote.Handlers {

    static final String PROMPT = "hrcs_prompt";
    static final String HRBU_STRATEGY = "hrcs_hrbustrategy";
    static final String SYSTEM_CONFIG = "soecs_systemconfig";

    @Override
    public void register() {
        Remote.register("hrcs", "IHRCSService", "getContentAndHtml", args -> prompt(args.length > 0 ? args[0] : null));
        Remote.register("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                args -> hrBu((Map<?, ?>) args[0], args.length > 1 ? args[1] : null));
        Remote.register("soecs", "SystemConfigMService", "enableSihc", args -> systemConfig("enablesihc"));
        Remote.register("soecs", "SystemConfigMService", "getIfEndStatus", args -> systemConfig("ifendstatus"));
    }

    static Boolean systemConfig(String field) {
        List<DynamicObject> rows = Store.all(SYSTEM_CONFIG);
        return !rows.isEmpty() && rows.get(0).getBoolean(field);
    }

    static List<Map<String, Long>> hrBu(Map<?, ?> orgToTypes, Object businessObject) {
        List<Map<String, Long>> result = new ArrayList<>();
        if (orgToTypes == null) {
            return result;
        }
        for (Map.Entry<?, ?> e : orgToTypes.entrySet()) {
            long orgId = toLong(e.getKey());
            Collection<?> types = e.getValue() instanceof Collection ? (Collection<?>) e.getValue() : List.of();
            for (Object type : types) {
                long hrBuId = 0L;
                for (DynamicObject row : Store.all(HRBU_STRATEGY)) {
                    boolean objectFits = row.get("bizobject") == null || toLong(row.get("bizobject")) == toLong(businessObject);
                    if (toLong(row.get("org")) == orgId && toLong(row.get("businesstype")) == toLong(type) && objectFits) {
                        hrBuId = toLong(row.get("hrbu"));
                        break;
                    }
                }
                Map<String, Long> bu = new LinkedHashMap<>();
                bu.put("orgId", orgId);
                bu.put("businessType", toLong(type));
                bu.put("hrBuId", hrBuId);
                result.add(bu);
            }
        }
        return result;
    }

    private static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().trim().isEmpty() ? 0L : Long.parseLong(v.toString().trim());
    }

    static Map<String, Object> prompt(Object promptId) {
        Map<String, Object> result = new HashMap<>(2);
        DynamicObject row = promptId == null ? null : Store.load(PROMPT, promptId);
        if (row != null) {
            result.put("content", row.getString("content"));
            result.put("html", row.getString("html"));
        }
        return result;
    }
}
