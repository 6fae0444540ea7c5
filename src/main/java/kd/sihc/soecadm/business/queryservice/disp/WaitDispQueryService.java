/*
 * Read-only queries on the waiting-dispatch records (soecadm_waitdisp), which link an
 * appointment/removal record (appremid) of a registration (appremregid) to the dispatch batch
 * (dispbatchid) it was arranged in, with the activity status of that step. Each method builds
 * QFilter conditions on a fresh helper and returns rows, ids or a map; an empty match gives an
 * empty array, list or map, and queryByAppRemId gives null.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待调配查询
 *
 */
public class WaitDispQueryService {

    private static final String ENTITY_NUMBER = "soecadm_waitdisp";

    /**
     * 根据待调配ID获取完整的待调配信息
     *
     * @param waitDispIds 待调配ID
     * @return 待调配信息
     */
    public DynamicObject[] queryByIds(List<Long> waitDispIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        QFilter qFilter = new QFilter("id", QCP.in, waitDispIds);
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 根据任免申请ID获取关联的调配批次ID
     *
     * @param appRemRegIds 任免申请ID（按 appremregid 匹配待调配）
     * @return 去重后的调配批次ID，未安排批次的待调配不计入
     */
    public List<Long> queryDispBatchIdsByAppRemperIds(List<Long> appRemRegIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        QFilter qFilter = new QFilter("appremregid", QCP.in, appRemRegIds);
        DynamicObject[] waitDisps = hrBaseServiceHelper.query("id,appremregid,dispbatchid", qFilter.toArray());
        return Arrays.stream(waitDisps)
                .map(waitDisp -> waitDisp.getLong("dispbatchid"))
                .filter(dispBatchId -> dispBatchId != 0L)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 根据待调配ID获取任免人员ID
     *
     * @param waitDispIds 待调配ID
     * @return 待调配ID -> 任免人员ID（字符串）
     */
    public Map<Long, String> queryAppremperByWaitDispId(List<Long> waitDispIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        QFilter qFilter = new QFilter("id", QCP.in, waitDispIds);
        DynamicObject[] waitDisps = hrBaseServiceHelper.query("id,appremper", qFilter.toArray());
        Map<Long, String> result = new LinkedHashMap<>(waitDisps.length);
        for (DynamicObject waitDisp : waitDisps) {
            result.put(waitDisp.getLong("id"), String.valueOf(waitDisp.getLong("appremper")));
        }
        return result;
    }

    /**
     * 根据任免信息ID获取待调配信息
     *
     * @param appRemId 任免信息ID
     * @return 待调配信息，不存在时为 null
     */
    public DynamicObject queryByAppRemId(Long appRemId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        QFilter qFilter = new QFilter("appremid", QCP.equals, appRemId);
        DynamicObject[] waitDisps = hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray(), "createtime desc");
        return waitDisps.length > 0 ? waitDisps[0] : null;
    }

    /**
     * 根据任免申请ID获取待调配信息（含活动状态）
     *
     * @param appRemRegIds 任免申请ID
     * @return 待调配信息
     */
    public DynamicObject[] queryByAppRemRegIds(List<Long> appRemRegIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        QFilter qFilter = new QFilter("appremregid", QCP.in, appRemRegIds);
        return hrBaseServiceHelper.query("id,appremid,appremregid,activitystatus", qFilter.toArray());
    }
}
