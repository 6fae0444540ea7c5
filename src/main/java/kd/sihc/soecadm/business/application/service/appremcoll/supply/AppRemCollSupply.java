/*
 * First link of the supply chain: fills the missing appointment or removal info of a BO from the
 * other handling summaries finished in the same call. A summary qualifies when it belongs to the
 * same appointment/removal person, is of the missing type, and is on the main, full-time post; the
 * first qualifying summary in the given order is used. BOs still missing the info go on to the
 * next link.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.PropUtils;

/**
 * @desc 从本次办结的办理汇总补充任免信息 <br />
 */
public class AppRemCollSupply extends SupplyAppRemInfo {

    /**
     * 本次办结的全部办理汇总
     */
    private final DynamicObject[] appRemCollDOArr;

    public AppRemCollSupply(List<AppRemCollFinishBO> appRemCollFinishBOList, DynamicObject[] appRemCollDOArr) {
        super(appRemCollFinishBOList);
        this.appRemCollDOArr = appRemCollDOArr;
    }

    @Override
    public void supplyAppointInfo() {
        List<AppRemCollFinishBO> boList = getBOWithNoApp();
        if (!boList.isEmpty()) {
            Map<Long, DynamicObject> appCollMap = getMainFullTimeCollMap(AppRemTypeEnum.APPOINT);
            for (AppRemCollFinishBO bo : boList) {
                DynamicObject appColl = appCollMap.get(bo.getAppRemPersonId());
                if (appColl != null) {
                    bo.setAppointInfo(getAppRemInfo(appColl));
                }
            }
        }
        super.supplyAppointInfo();
    }

    @Override
    public void supplyRemoveInfo() {
        List<AppRemCollFinishBO> boList = getBOWithNoRem();
        if (!boList.isEmpty()) {
            Map<Long, DynamicObject> remCollMap = getMainFullTimeCollMap(AppRemTypeEnum.REMOVE);
            for (AppRemCollFinishBO bo : boList) {
                DynamicObject remColl = remCollMap.get(bo.getAppRemPersonId());
                if (remColl != null) {
                    bo.setRemoveInfo(getAppRemInfo(remColl));
                }
            }
        }
        super.supplyRemoveInfo();
    }

    /**
     * 任免人员id -> 该人员第一条指定类型的主岗专职办理汇总（仅限缺少任免信息的人员）
     */
    private Map<Long, DynamicObject> getMainFullTimeCollMap(AppRemTypeEnum appRemType) {
        Map<Long, DynamicObject> collMap = new LinkedHashMap<>(16);
        if (appRemCollDOArr == null) {
            return collMap;
        }
        List<Long> personIds = getNoAppRemPersonId();
        Arrays.stream(appRemCollDOArr)
                .filter(Objects::nonNull)
                .filter(dy -> HRStringUtils.equals(dy.getString("type"), appRemType.getNumber()))
                .filter(dy -> HRStringUtils.equals(dy.getString("ismainpost"), "1"))
                .filter(dy -> dy.getLong(PropUtils.getIdDot("postype")) == AppRemAffairsConstants.POSTYPE_FULLTIME_ID.longValue())
                .filter(dy -> personIds.contains(dy.getLong(PropUtils.getIdDot("appremper"))))
                .forEach(dy -> collMap.putIfAbsent(dy.getLong(PropUtils.getIdDot("appremper")), dy));
        return collMap;
    }
}
