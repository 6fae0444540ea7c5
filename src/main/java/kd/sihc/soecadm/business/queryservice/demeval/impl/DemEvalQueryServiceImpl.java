/*
 * Finds the democratic evaluation bill (soecadm_demeval) that a democratic evaluation person
 * (soecadm_demevalper) is linked to through its demevalid. A person that is missing, or not linked
 * to any bill (demevalid 0), gives null.
 */
package kd.sihc.soecadm.business.queryservice.demeval.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalQueryService;

public class DemEvalQueryServiceImpl implements IDemEvalQueryService {

    @Override
    public DynamicObject getDemEvalByPerId(long demEvalPerId) {
        HRBaseServiceHelper demEvalPerHelper = new HRBaseServiceHelper("soecadm_demevalper");
        DynamicObject demEvalPer = demEvalPerHelper.queryOne("id,demevalid",
                new QFilter("id", QCP.equals, demEvalPerId));
        if (HRObjectUtils.isEmpty(demEvalPer) || demEvalPer.getLong("demevalid") == 0L) {
            return null;
        }
        // 加载完整的民主测评单（含评价关系、外部测评人员与评价结果分录）
        HRBaseServiceHelper demEvalHelper = new HRBaseServiceHelper("soecadm_demeval");
        return demEvalHelper.loadDynamicObject(new QFilter("id", QCP.equals, demEvalPer.getLong("demevalid")));
    }
}
