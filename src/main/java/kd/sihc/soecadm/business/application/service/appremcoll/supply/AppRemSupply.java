/*
 * Third link of the supply chain: fills the missing appointment or removal info of a BO from the
 * appointment/removal lines (soecadm_apprem) of the same person that have no handling summary to
 * go by. A line qualifies when it is of the missing type (appremtype "1" appointment, "2"
 * removal), on the main, full-time post, not revoked (appremstatus "D") and not stopped
 * (validstatus "2"); the newest one is used, with its status and valid status. BOs still missing
 * the info go on to the next link.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.utils.PropUtils;

/**
 * @desc 从任免信息补充任免信息 <br />
 */
public class AppRemSupply extends SupplyAppRemInfo {

    private static final HRBaseServiceHelper APPREM_HELPER = new HRBaseServiceHelper("soecadm_apprem");

    /**
     * 任免类型：任职
     */
    private static final String APPREM_TYPE_APPOINT = "1";

    /**
     * 任免类型：免职
     */
    private static final String APPREM_TYPE_REMOVE = "2";

    public AppRemSupply(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        super(appRemCollFinishBOList);
    }

    @Override
    public void supplyAppointInfo() {
        supplyHandle(getBOWithNoApp(), APPREM_TYPE_APPOINT, AppRemCollFinishBO::setAppointInfo);
        super.supplyAppointInfo();
    }

    @Override
    public void supplyRemoveInfo() {
        supplyHandle(getBOWithNoRem(), APPREM_TYPE_REMOVE, AppRemCollFinishBO::setRemoveInfo);
        super.supplyRemoveInfo();
    }

    private void supplyHandle(List<AppRemCollFinishBO> boList, String appRemType,
                              BiConsumer<AppRemCollFinishBO, AppRemInfo> setter) {
        if (boList.isEmpty()) {
            return;
        }
        List<Long> personIds = getNoAppRemPersonId();
        QFilter personFilter = new QFilter(PropUtils.getIdDot("appremper"), QCP.in, personIds);
        QFilter typeFilter = new QFilter("appremtype", QCP.equals, appRemType);
        QFilter mainPostFilter = new QFilter("ismainpost", QCP.equals, "1");
        QFilter posTypeFilter = new QFilter(PropUtils.getIdDot("postype"), QCP.equals, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
        // 状态非已撤免
        QFilter stopFilter = new QFilter("appremstatus", QCP.not_equals, "D");
        QFilter validFilter = new QFilter("validstatus", QCP.not_equals, "2");
        DynamicObject[] appRemDOArr = APPREM_HELPER.query(
                "id,appremregid,appremper,company,department,postpattern,job,position,postype,appointtype,effectdate,"
                        + "appremstatus,validstatus",
                new QFilter[]{personFilter, typeFilter, mainPostFilter, posTypeFilter, stopFilter, validFilter},
                "createtime desc");
        if (appRemDOArr == null || appRemDOArr.length == 0) {
            return;
        }
        // 每人取最新一条
        Map<Long, DynamicObject> appRemMap = new LinkedHashMap<>(appRemDOArr.length);
        for (DynamicObject appRemDO : appRemDOArr) {
            appRemMap.putIfAbsent(appRemDO.getLong(PropUtils.getIdDot("appremper")), appRemDO);
        }
        for (AppRemCollFinishBO bo : boList) {
            DynamicObject appRemDO = appRemMap.get(bo.getAppRemPersonId());
            if (appRemDO == null) {
                continue;
            }
            AppRemInfo appRemInfo = getAppRemInfoBAppRem(appRemDO);
            supplyAppRemStatus(appRemInfo, appRemDO);
            setter.accept(bo, appRemInfo);
        }
    }
}
