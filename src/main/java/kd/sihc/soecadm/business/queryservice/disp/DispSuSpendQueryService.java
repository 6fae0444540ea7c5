/*
 * Reads the temporary (suspended) post records that a dispatch keeps for appointment/removal
 * records (entity soecadm_dispsuspend, one row per apprem). Each row carries the apprem id and the
 * temporary post: company, department, post pattern, position or job, job level, job grade and
 * cadre category.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调配暂挂岗位查询
 *
 */
public class DispSuSpendQueryService {

    /**
     * 根据任免信息ID获取暂挂岗位的全部字段
     *
     * @param appremIds 任免信息ID
     * @return 暂挂岗位信息
     */
    public DynamicObject[] queryAllFiled(List<Long> appremIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispsuspend");
        QFilter qFilter = new QFilter("apprem", QCP.in, appremIds);
        return hrBaseServiceHelper.query("id,apprem,company,department,postpattern,job,position,joblevel,jobgrade,cadrecategory",
                qFilter.toArray());
    }
}
