/*
 * Reads the appointment types (basedata hbss_appointtype) that may be chosen for one kind of
 * appointment/removal action: "1" for appointments and "2" for removals. Only enabled types are
 * returned. Callers default an entry's type when exactly one row comes back.
 */
package kd.sihc.soecadm.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免类型查询
 */
public class AppointTypeQueryService {

    /**
     * 根据任免类型获取可用的任免类型基础资料
     *
     * @param appRemType 任免类型 1-任职 2-免职
     * @return 任免类型基础资料
     */
    public DynamicObject[] getAppointType(String appRemType) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbss_appointtype");
        QFilter typeFilter = new QFilter("appremtype", QCP.equals, appRemType);
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        return hrBaseServiceHelper.query("id,number,name,appremtype,group", new QFilter[]{typeFilter, enableFilter}, "number");
    }
}
