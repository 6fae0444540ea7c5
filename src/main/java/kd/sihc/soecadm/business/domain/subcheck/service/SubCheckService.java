/*
 * Reads verification records of the soecadm_subcheck entity by id and checks their status. It also
 * reads the id, status and fullname of a record in any entity by id. One instance is created
 * lazily through a holder class and reached with getInstance. All lookups on soecadm_subcheck
 * share one static helper.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.constants.subcheck.SubCheckStatusEnum;

/**
 *
 *
 * @description：免认定其他活动-供外部调用的组件接口
 */
public class SubCheckService {

    /**
     * The constructor is private, so getInstance is the only way to obtain the service.
     */
    private SubCheckService() {
    }

    private static final Log LOGGER = LogFactory.getLog(SubCheckService.class);
    /**
     * Bound to soecadm_subcheck. getSubCheckById, getSubCheckListByIds and checkStatusByPkId all
     * go through it.
     */
    private static final HRBaseServiceHelper HELPER =
        new HRBaseServiceHelper("soecadm_subcheck");

    /**
     * 根据ID获取免认定的记录
     *
     * @param id ID
     * @return 当前免认定的记录
     */
    public DynamicObject getSubCheckById(Long id) {
        return HELPER.loadDynamicObject(new QFilter("id", "=", id));
    }

    /**
     * 根据ID集合获取免认定的记录集合
     *
     * @param ids ID集合
     * @return 当前免认定的记录集合
     */
    public List<DynamicObject> getSubCheckListByIds(List<Long> ids) {
        DynamicObject[] results = HELPER.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", ids)});
        // Arrays.asList wraps the array in a fixed-size list, so callers that call add or remove
        // on it get UnsupportedOperationException.
        return Arrays.asList(results);
    }

    /**
     * 根据ID校验免认定的记录是否为待处理状态
     *
     * @param pkId id
     * @return 返回校验结果
     */
    public boolean checkStatusByPkId(Long pkId) {
        // Loads the full record and compares its activitystatus with SubCheckStatusEnum.WAIT's
        // value. The status string must be non-null, because equals is called on it.
        DynamicObject subCheck = this.getSubCheckById(pkId);
        if (subCheck == null) {
            return false;
        }
        String status = subCheck.getString("activitystatus");
        return status.equals(SubCheckStatusEnum.WAIT.getValue());
    }

    /**
     * 根据活动表单单据体主键信息查询对应活动表单数据
     *
     * @param id 活动表单单据体主键信息
     * @param entityNum 实体标识
     * @return 查询结果
     */
    public DynamicObject queryOneData(long id, String entityNum) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entityNum);
        QFilter qFilter = new QFilter("id", "=", id);
        // Unlike the soecadm_subcheck lookups, this builds a helper per call for the entity named
        // by entityNum and fetches only three fields.
        return helper.queryOriginalOne("id,activitystatus,fullname", new QFilter[] {qFilter});
    }

    /**
     * The JVM initializes the holder only on the first getInstance call, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class Instance {
        private static final SubCheckService subCheckService = new SubCheckService();
    }

    public static SubCheckService getInstance() {
        return Instance.subCheckService;
    }

}
