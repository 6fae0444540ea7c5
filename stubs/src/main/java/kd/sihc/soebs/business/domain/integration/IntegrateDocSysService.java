/* Stand-in for the sibling module's document-system integration (not the real one). Whether publicity is
 * pushed to an outside document system is the app parameter "isintegrationpubsys" of app "soebs"
 * (standin_appparam, see AppParamUtil; true/"1" = on). pushPublicity writes the push to the host log and,
 * when the app parameter "docsys.publicity.invoker" names a class implementing the extension point
 * IExtDocSysAPIInvoker (the registration the platform keeps in metadata), creates it and calls invoke and
 * then afterInvoke with one map per publicity record (its fields; referenced objects as their ids). */
package kd.sihc.soebs.business.domain.integration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.sihc.soebs.business.extpoint.integration.IExtDocSysAPIInvoker;
import kd.sihc.soebs.business.util.AppParamUtil;
import standin.HostLog;

public class IntegrateDocSysService {

    private static final IntegrateDocSysService INSTANCE = new IntegrateDocSysService();

    public static IntegrateDocSysService getInstance() {
        return INSTANCE;
    }

    public Boolean isIntegrationPubSys() {
        Object value = AppParamUtil.getAppParam("soebs", null, "isintegrationpubsys");
        return value != null && ("true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value)));
    }

    public void pushPublicity(List<DynamicObject> publicities) {
        List<Map<String, Object>> params = new ArrayList<>();
        if (publicities != null) {
            for (DynamicObject publicity : publicities) {
                Map<String, Object> map = new LinkedHashMap<>();
                publicity.values().forEach((key, value) -> {
                    if (value instanceof DynamicObject) {
                        map.put(key, ((DynamicObject) value).getPkValue());
                    } else if (!(value instanceof DynamicObjectCollection)) {
                        map.put(key, value);
                    }
                });
                params.add(map);
            }
        }
        Object invokerName = AppParamUtil.getAppParam("soebs", null, "docsys.publicity.invoker");
        HostLog.add("soebs.docsys.pushPublicity", params.size(), invokerName);
        if (invokerName == null || String.valueOf(invokerName).trim().isEmpty()) {
            return;
        }
        IExtDocSysAPIInvoker invoker;
        try {
            invoker = (IExtDocSysAPIInvoker) Class.forName(String.valueOf(invokerName).trim())
                .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create document-system invoker " + invokerName, e);
        }
        invoker.invoke(params);
        invoker.afterInvoke(params);
    }
}
