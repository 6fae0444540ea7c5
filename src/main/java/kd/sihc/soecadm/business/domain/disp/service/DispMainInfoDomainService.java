/*
 * Reads and writes the dispatch declaration view (soecadm_dispmaininfoview), whose rows carry the
 * post data of one wait-dispatch record each (waitdisp, appremid, company, adminorg, postpattern,
 * position or job, ...). It creates an empty declaration for the layout client, saves and updates
 * what that client sends back, and loads the declarations of given wait-dispatch records for the
 * dispatch template.
 */
package kd.sihc.soecadm.business.domain.disp.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @description: 发文申报视图 领域服务层
 */
public class DispMainInfoDomainService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispmaininfoview");

    public DynamicObject generateEmptyDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    public void saveObjFromView(DynamicObject[] objs) {
        hrBaseServiceHelper.save(objs);
    }

    public void updateObjFromView(DynamicObject[] objs) {
        hrBaseServiceHelper.update(objs);
    }

    /**
     * Whole declarations, one per wait-dispatch record that has one; ids without a declaration
     * give nothing.
     */
    public DynamicObject[] queryDispMainInfo4Template(List<Long> waitDispIds) {
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter("waitdisp", "in", waitDispIds).toArray());
    }
}
