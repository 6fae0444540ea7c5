/*
 * Reads the appointment reason groups (basedata hbss_apptreasongroup) that may be chosen for one
 * kind of appointment/removal action: "1" for appointments and "2" for removals. Only enabled
 * groups are returned. Callers default an entry's reason group when exactly one row comes back.
 */
package kd.sihc.soecadm.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免原因组查询
 */
public class ApptReasonGroupQueryService {

    /**
     * 根据任免类型获取可用的任免原因组基础资料
     *
     * @param appRemType 任免类型 1-任职 2-免职
     * @return 任免原因组基础资料
     */
    public DynamicObject[] getApptReasonGroup(String appRemType) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_apptreasongroup");
        QFilter typeFilter = new QFilter("appremtype", QCP.equals, appRemType);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        return hrBaseServiceHelper.query("id,number,name,appremtype", new QFilter[]{typeFilter, enableFilter}, "number");
    }
}
