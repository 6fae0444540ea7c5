/*
 * Stores every incoming parameter map as a row of one new soecadm_oadatatest record named
 * "publicity", with dataid from the map's "id" and its full text from toString. It then saves the
 * record and returns null; afterInvoke does nothing.
 */
package kd.sihc.soecadm.business.application.test;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sihc.soebs.business.extpoint.integration.IExtDocSysAPIInvoker;

public class ExtPublicityAPIInvoker implements IExtDocSysAPIInvoker {

    @Override
    public List<Map<String, Object>> invoke(List<Map<String, Object>> params) {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("soecadm_oadatatest");
        DynamicObject dyn = serviceHelper.generateEmptyDynamicObject();
        // The current user id is stored as the number, and the call time as the creation time.
        dyn.set("number", RequestContext.get().getCurrUserId());
        dyn.set("name", "publicity");
        dyn.set("createtime", new Date());

        DynamicObjectCollection entryentity = dyn.getDynamicObjectCollection("entryentity");
        for (Map<String, Object> param : params) {
            DynamicObject entry = entryentity.addNew();
            entry.set("dataid", param.get("id"));
            entry.set("largetextfield", param.toString());
        }
        serviceHelper.saveOne(dyn);
        // Always returns null once the save has run.
        return null;
    }

    @Override
    public void afterInvoke(List<Map<String, Object>> params) {
    }
}
