/*
 * Reads and writes appointment/removal records of soecadm_appremrec through one shared
 * HRBaseServiceHelper, and lets a registration's record have its two position names rewritten.
 */
package kd.sihc.soecadm.business.domain.appremrec.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.appremrec.IAppRemRecDomainService;

public class AppRemRecDomainService implements IAppRemRecDomainService {

    private static final HRBaseServiceHelper helper = new HRBaseServiceHelper("soecadm_appremrec");

    @Override
    public DynamicObject queryOne(String selectProperties, QFilter filter) {
        return helper.loadOne(selectProperties, filter);
    }

    @Override
    public DynamicObject queryOne(QFilter filter) {
        return helper.queryOne(filter);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return helper.generateEmptyDynamicObject();
    }

    @Override
    public void saveOne(DynamicObject appRemRecDy) {
        helper.saveOne(appRemRecDy);
    }

    @Override
    public void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap) {
        // Only the two name fields are loaded and written back. When no record carries this
        // appremregid nothing happens, and a key absent from valueMap sets that field to null.
        DynamicObject appRemRecDy = queryOne("cpositionname, apositionname", new QFilter("appremregid", "=", appRemRegId));
        if (appRemRecDy != null) {
            appRemRecDy.set("cpositionname", valueMap.get("cpositionname"));
            appRemRecDy.set("apositionname", valueMap.get("apositionname"));
            helper.updateOne(appRemRecDy);
        }
    }

}
