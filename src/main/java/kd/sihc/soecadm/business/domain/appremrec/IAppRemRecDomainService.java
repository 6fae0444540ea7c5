/*
 * Domain service of the appointment/removal records (soecadm_appremrec): single-record reads by
 * filter, a new empty record, saving one record, and rewriting the position names of the record of
 * one registration.
 */
package kd.sihc.soecadm.business.domain.appremrec;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 任免纪实服务
 */
public interface IAppRemRecDomainService {

    /**
     * 按条件查询一条纪实
     *
     * @param selectProperties 查询字段
     * @param filter           过滤条件
     * @return 纪实，无则为null
     */
    DynamicObject queryOne(String selectProperties, QFilter filter);

    /**
     * 按条件查询一条纪实
     *
     * @param filter 过滤条件
     * @return 纪实，无则为null
     */
    DynamicObject queryOne(QFilter filter);

    /**
     * 生成空纪实
     *
     * @return 空纪实
     */
    DynamicObject generateEmptyDynamicObject();

    /**
     * 保存纪实
     *
     * @param appRemRecDy 纪实
     */
    void saveOne(DynamicObject appRemRecDy);

    /**
     * 按任免登记更新纪实的现任职务、拟任职务
     *
     * @param appRemRegId 任免登记id
     * @param valueMap    cpositionname / apositionname
     */
    void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap);
}
