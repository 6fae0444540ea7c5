package kd.sihc.soecadm.business.domain.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 民主测评task服务
 */
public interface IDemEvalDomainService {

    /**
     * 根据id查询
     *
     * @param id
     * @return
     */
    DynamicObject selectDemEvalById(Long id);

    /**
     * 根据id集合查询
     *
     * @param idList
     * @return
     */
    List<DynamicObject> selectDemEvalByIdList(List<Long> idList);

    /**
     * 根据id集合进行更新
     *
     * @param demEvalList
     */
    void updateDemEval(List<DynamicObject> demEvalList);

    /**
     * 根据测评计划任务id查询
     *
     * @param evalTaskId
     * @return
     */
    DynamicObject selectDemEvalByEvalTaskId(Long evalTaskId);

    /**
     * 根据id集合删除
     *
     * @param idList
     */
    void deleteDemEvalByIdList(List<Long> idList);

    /**
     * 任免登记停止处理
     *
     * @param demEvalPerList
     */
    void stopAppRemRegHandle(List<DynamicObject> demEvalPerList);

    /**
     * 存在此人
     *
     * @param phone
     * @return
     */
    boolean existInnerPerson(String phone);

}
