/*
 * Looks up records of the soecadm_demrecpre entity through a single shared helper: three methods
 * hand their filters straight to it, and one maps a motion preparation id to the id of the record
 * whose motionid points at it.
 */
package kd.sihc.soecadm.business.queryservice.apprempre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

/**
 * soecadm_demrecpre 数据查询服务
 *
 */
public class DemRecPreQueryService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_demrecpre");

    /**
     * 根据过滤条件查询一条数据
     *
     * @param qFilter 过滤条件
     * @return DynamicObject 一条数据
     */
    public DynamicObject queryDynamicObjectByFilter(QFilter qFilter) {
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 根据过滤条件查询数据
     *
     * @param qFilters 过滤条件
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDynamicObjectsByFilters(QFilter[] qFilters) {
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 根据过滤条件查询指定字段的数据
     *
     * @param selectProperties
     * @param qFilters
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDynamicObjectsWithPropertiesByFilters(String selectProperties, QFilter[] qFilters) {
        return hrBaseServiceHelper.query(selectProperties, qFilters);
    }

    /**
     * 根据异动准备单单据id获取关联单据的单据id
     *
     * @param motionPreId 异动准备单单据id
     * @return {@link  Long} 关联单据的单据id
     */
    public Long queryDemRecPreIdByMotionPreId(Long motionPreId) {
        // Null and zero are both treated as no id, so no query runs and null is returned.
        if (null == motionPreId || motionPreId == 0) {
            return null;
        }
        QFilter qFilter = new QFilter("motionid", "=", motionPreId);
        // Selects only the id field, which is all the caller gets back.
        DynamicObject dynamicObject = hrBaseServiceHelper.queryOne("id", new QFilter[]{qFilter});
        // No matching record also yields null, so callers cannot tell this case apart from an
        // absent input id.
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return null;
        }
        return dynamicObject.getLong("id");
    }


}
