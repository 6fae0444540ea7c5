/*
 * Contract for the lifecycle of handling-count summary records tied to appointment/removal
 * records. It covers creating them, finishing them by strategy and terminating them by
 * person-appointment relation id. It also has two read checks over the summaries of given
 * appointment/removal ids: whether all are finished, and their latest effect date.
 */
package kd.sihc.soecadm.business.domain.appremcoll;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollEffectDateRange;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

public interface AppRemCollDomainService {

    /**
     * 办理人数汇总初始化
     * @param appRemDO 调配
     */
    void initAppRemColl(DynamicObject[] appRemDO);

    /**
     * 办结办理人数汇总
     * @param appRemCollFinishBOList 办理汇总bo
     */
    BizResult<String> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList);

    /**
     * 终止办理人数汇总
     * @param appRemRegIdList 人任关系iD
     */
    void termAppRemColl(List<Long> appRemRegIdList);

    List<AppRemCollEffectDateRange> setDateRange(List<AppRemCollFinishBO> appRemCollFinishBOList);

    /**
     * 检查办理人数汇总单中是否全部是全员豁免办结的
     */
    boolean allFullTimeExemptCollFinish(List<Long> appRemIdList);

    /**
     * 查询办理人数汇总单中最晚的生效日期
     */
    Date latestFullTimeExemptCollFinishTime(List<Long> appRemIdList);
}
