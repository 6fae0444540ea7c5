/* Stand-in for the platform's print template service factory (not the real one). Print templates are rows of
 * the store's "bos_printtemplate" entity with the fields: id (Long), form (the form/entity number the template
 * prints, as text or as an object whose "number" is it), metaid (String: the template metadata id), isdefault
 * (Boolean), name, and the entry "controls" read by kd.bos.print.api.metedata.MetadataUtil. Permission is
 * permissive here: the current user may use every template of the form. Each list request is added to the
 * host log ("print.templates"). The list is in id order; each map has id (Long), metaId (String), isDefault
 * (Boolean) and name (String). */
package kd.bos.template.orgctrl.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import standin.HostLog;
import standin.Store;

public final class PrintTemplateServiceFactory {
    private static final IPrintTemplateService SERVICE = new StoreTemplateService();

    private PrintTemplateServiceFactory() {
    }

    public static IPrintTemplateService getService() {
        return SERVICE;
    }

    private static final class StoreTemplateService implements IPrintTemplateService {
        @Override
        public List<Map<String, Object>> getUserPermPrintTemplateList(String formId) {
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : Store.all("bos_printtemplate")) {
                Object form = row.get("form");
                String formNumber = form instanceof DynamicObject ? ((DynamicObject) form).getString("number")
                        : row.getString("form");
                if (formId != null && formId.equals(formNumber)) {
                    rows.add(row);
                }
            }
            rows.sort((a, b) -> Long.compare(a.getLong("id"), b.getLong("id")));
            List<Map<String, Object>> result = new ArrayList<>();
            for (DynamicObject row : rows) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", row.getLong("id"));
                map.put("metaId", row.getString("metaid"));
                map.put("isDefault", row.getBoolean("isdefault"));
                map.put("name", row.getString("name"));
                result.add(map);
            }
            HostLog.add("print.templates", formId, RequestContext.get().getCurrUserId(), result.size());
            return result;
        }
    }
}
