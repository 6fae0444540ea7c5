/*
 * Second link of the supply chain: fills the missing appointment or removal info of a BO from the
 * stored handling summaries of the same person. A stored summary qualifies when it is of the
 * missing type, on the main, full-time post and not terminated (validstatus "2"); the newest one
 * is used. The status and valid status are taken from its appointment/removal line. BOs still
 * missing the info go on to the next link.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.queryservice.AppremQureyService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;
import kd.sihc.soecadm.common.utils.PropUtils;

/**
 * @desc 从已保存的办理汇总补充任免信息 <br />
 */
public class AppRemCollFromDBSupply extends SupplyAppRemInfo {

    public AppRemCollFromDBSupply(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        super(appRemCollFinishBOList);
    }

    @Override
    public void supplyAppointInfo() {
        // The stored summaries are consulted before the base call, so only BOs this query leaves
        // without appointment info reach the next link.
        supplyHandle(getBOWithNoApp(), AppRemTypeEnum.APPOINT, AppRemCollFinishBO::setAppointInfo);
        super.supplyAppointInfo();
    }

    @Override
    public void supplyRemoveInfo() {
        supplyHandle(getBOWithNoRem(), AppRemTypeEnum.REMOVE, AppRemCollFinishBO::setRemoveInfo);
        super.supplyRemoveInfo();
    }

    private void supplyHandle(List<AppRemCollFinishBO> boList, AppRemTypeEnum appRemType,
                              BiConsumer<AppRemCollFinishBO, AppRemInfo> setter) {
        // An empty list returns before any query, so a call where every BO already has the info
        // costs no database round trip.
        if (boList.isEmpty()) {
            return;
        }
        // The person ids come from the base class, not from boList, so the query may return
        // summaries for persons who are not in this list; the lookup by BO below only uses rows
        // for BOs in boList.
        List<Long> personIds = getNoAppRemPersonId();
        QFilter personFilter = new QFilter(PropUtils.getIdDot("appremper"), QCP.in, personIds);
        QFilter typeFilter = new QFilter("type", QCP.equals, appRemType.getNumber());
        QFilter mainPostFilter = new QFilter("ismainpost", QCP.equals, "1");
        QFilter posTypeFilter = new QFilter(PropUtils.getIdDot("postype"), QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        // 已终止的办理汇总不参与
        QFilter validFilter = new QFilter("validstatus", QCP.not_equals, "2");
        // Sorting by createtime descending puts each person's newest qualifying summary first,
        // which the loop below relies on.
        DynamicObject[] appRemCollDOArr = AppRemCollRepository.getInstance().query(
                "id,appremid,appremregid,appremper,type,ismainpost,dispbatchnumber,company,department,postpattern,"
                        + "job,position,postype,appointtype,effectdate,isacrpersonnel",
                new QFilter[]{personFilter, typeFilter, mainPostFilter, posTypeFilter, validFilter}, "createtime desc");
        if (appRemCollDOArr == null || appRemCollDOArr.length == 0) {
            return;
        }
        // 每人取最新一条
        Map<Long, DynamicObject> collMap = new LinkedHashMap<>(appRemCollDOArr.length);
        for (DynamicObject appRemCollDO : appRemCollDOArr) {
            // putIfAbsent keeps only the first row per person. For example, rows A (newer) then B
            // (older) for person 7 leave A in the map.
            collMap.putIfAbsent(appRemCollDO.getLong(PropUtils.getIdDot("appremper")), appRemCollDO);
        }
        // 任免状态取自任免信息
        List<Long> appRemIds = collMap.values().stream().map(dy -> dy.getLong("appremid")).collect(Collectors.toList());
        // The merge function keeps the first row when an id repeats, so a duplicate id does not
        // make toMap throw.
        Map<Long, DynamicObject> appRemMap = Arrays.stream(
                        ServiceFactory.getService(AppremQureyService.class).getAppremByIds(appRemIds, "id,appremstatus,validstatus"))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (a, b) -> a));
        for (AppRemCollFinishBO bo : boList) {
            DynamicObject appRemCollDO = collMap.get(bo.getAppRemPersonId());
            // A BO with no stored summary is left unset, so the next link can still try it.
            if (appRemCollDO == null) {
                continue;
            }
            AppRemInfo appRemInfo = getAppRemInfo(appRemCollDO);
            DynamicObject appRemDO = appRemMap.get(appRemCollDO.getLong("appremid"));
            // Without a matching appointment/removal line, the info keeps the summary's values and
            // has no status or valid status.
            if (appRemDO != null) {
                supplyAppRemStatus(appRemInfo, appRemDO);
            }
            // The setter writes the appointment or removal side, whichever the caller asked for.
            setter.accept(bo, appRemInfo);
        }
    }
}
