/*
 * Reads a person's cadre files (soebs_cadrefile) by employee id. Only the current version whose
 * data status and business status are both "1" is returned, as in the cadre file domain service.
 */
package kd.sihc.soecadm.business.queryservice.cadrefile.impl;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.cadrefile.IQueryCadreFileQueryService;

public class QueryCadreFileImplQueryServiceImpl implements IQueryCadreFileQueryService {

    @Override
    public List<DynamicObject> getCadreFileListByPersonId(long personId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_cadrefile");
        QFilter qFilter = new QFilter("employee", QCP.equals, personId);
        QFilter versionFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1");
        DynamicObject[] cadreFiles = hrBaseServiceHelper.loadDynamicObjectArray(
                new QFilter[]{qFilter, versionFilter, dataStatusFilter, businessStatusFilter});
        return Arrays.asList(cadreFiles);
    }
}
