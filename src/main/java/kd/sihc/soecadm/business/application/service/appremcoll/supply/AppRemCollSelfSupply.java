/*
 * Fills a BO's own side from its own handling summary: the appointment info of an appointment
 * summary, or the removal info of a removal summary. It is not part of the chain; every BO that
 * has its summary among the given records gets its own info.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;

/**
 * @desc 从办理汇总自身补充任免信息 <br />
 */
public class AppRemCollSelfSupply extends SupplyAppRemInfo {

    /**
     * 办理汇总id -> 办理汇总
     */
    private final Map<Long, DynamicObject> appRemCollMap;

    public AppRemCollSelfSupply(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
        super(appRemCollFinishBOList);
        this.appRemCollMap = appRemCollDOArr == null ? Collections.emptyMap()
                : Arrays.stream(appRemCollDOArr).filter(Objects::nonNull)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (a, b) -> a));
    }

    @Override
    public void supplyAppointInfo() {
        for (AppRemCollFinishBO bo : getBOWithNoApp()) {
            DynamicObject appRemCollDO = appRemCollMap.get(bo.getAppRemCollId());
            if (appRemCollDO != null) {
                bo.setAppointInfo(getAppRemInfo(appRemCollDO));
            }
        }
    }

    @Override
    public void supplyRemoveInfo() {
        for (AppRemCollFinishBO bo : getBOWithNoRem()) {
            DynamicObject appRemCollDO = appRemCollMap.get(bo.getAppRemCollId());
            if (appRemCollDO != null) {
                bo.setRemoveInfo(getAppRemInfo(appRemCollDO));
            }
        }
    }
}
