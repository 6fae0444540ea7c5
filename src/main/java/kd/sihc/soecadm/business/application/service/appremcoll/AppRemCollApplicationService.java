/*
 * Declares the collection-level operations on appointment and removal records. They initialise,
 * finish and terminate records, decide for each record whether a temporary position is needed,
 * derive effective date ranges, and check completion and latest finish time of full-time exempt
 * collections for a list of bill ids.
 */
package kd.sihc.soecadm.business.application.service.appremcoll;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;

public interface AppRemCollApplicationService {

    void initAppRemColl(DynamicObject[] appRemDOArr);

    BizResult<String> finishAppRemColl(DynamicObject[] appRemCollDOArr);

    void termAppRemColl(List<Long> appRemRegIdList);

    /**
     * @param appRemCollDOArr   制证数据
     * @param isNeedWhenSameDay 当同一天是否生成临时岗位
     * @return key为制证id，value为是否需要计算临时岗位
     */
    Map<Long, Boolean> isNeedTempPosition(DynamicObject[] appRemCollDOArr, boolean isNeedWhenSameDay);

    List<AppRemCollEffectDateRange> getEffectDateRange(DynamicObject[] appRemCollDOArr);

    boolean allFullTimeExemptCollFinish(List<Long> appRemIdList);

    Date latestFullTimeExemptCollFinishTime(List<Long> appRemIdList);
}
