/*
 * Declares queries and batch updates over evaluation person records, keyed by record id,
 * evaluation id, appointment registration id, or employee and appointment person ids.
 */
package kd.sihc.soecadm.business.domain.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 民主测评人员服务
 */
public interface IDemEvalPerDomainService {

    DynamicObject selectDemEvalPerById(Long id);

    List<DynamicObject> selectDemEvalPerByIdList(List<Long> idList);

    List<DynamicObject> selectDemEvalPerByDemEvalIdList(List<Long> demEvalIdList);

    /**
     * Writes the given records back in one batch.
     */
    void updateDemEvalPer(List<DynamicObject> demEvalPerList);

    /**
     * 根据任免登记id查询民主测评人员
     *
     * @param appRemRegId
     * @return
     */
    DynamicObject getDemEvalPerByAppRemRegId(Long appRemRegId);

    /**
     * Unlike getDemEvalPerByAppRemRegId, which yields only the first match or null, this returns
     * every record of the listed registrations.
     */
    List<DynamicObject> selectDemEvalPerByAppRemRegIdList(List<Long> appRemRegIdList);

    /**
     * 获取主职任职记录id
     *
     * @param appRemPerId
     * @return
     */
    Long getEmpposorgrelIdByAppRemPer(DynamicObject appRemPerId);

    /**
     * 根据人员或任免人员id集合查询
     *
     * @param employeeIds
     * @param appRemPerIds
     * @param isNeedStopped
     * @return
     */
    List<DynamicObject> selectDemEvalPerByEmployeeAndAppRemPerIds(List<Long> employeeIds,
            List<Long> appRemPerIds, boolean isNeedStopped);

}
