/*
 * Fills in missing appointment and removal info for a list of finish BOs through a chain of links,
 * each pointing to the next through nextSupply. The base supply methods only forward to the next
 * link, so the chain ends at the first link whose nextSupply is null. Subclasses use the protected
 * helpers to find BOs lacking appointment or removal info, or their person ids, and to map a
 * DynamicObject record into an AppRemInfo. The helpers filter the stored list each time they are
 * called, so a BO filled in by an earlier link is no longer returned.
 */
package kd.sihc.soecadm.business.application.service.appremcoll.supply;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.util.CollectionUtils;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.common.utils.PropUtils;

/**
 * @desc 补充任免信息 <br />
 */
public abstract class SupplyAppRemInfo {

    /**
     * Next link in the chain; null means this link is the last.
     */
    protected SupplyAppRemInfo nextSupply;
    /**
     * Kept by reference as given to the constructor, so changes made to its BOs are visible to
     * every later helper call.
     */
    private final List<AppRemCollFinishBO> appRemCollFinishBOList;

    public SupplyAppRemInfo(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        this.appRemCollFinishBOList = appRemCollFinishBOList;
    }

    public void setNextSupply(SupplyAppRemInfo nextSupply) {
        this.nextSupply = nextSupply;
    }

    /**
     * A subclass that overrides this and does its own work must still call the next link itself,
     * or the rest of the chain is skipped.
     */
    public void supplyAppointInfo() {
        if (nextSupply != null) {
            nextSupply.supplyAppointInfo();
        }
    }

    public void supplyRemoveInfo() {
        if (nextSupply != null) {
            nextSupply.supplyRemoveInfo();
        }
    }

    /**
     * 获取列表中所有无任职信息的实体
     * 
     * @return
     */
    protected List<AppRemCollFinishBO> getBOWithNoApp() {
        // A null or empty list yields Collections.emptyList(), which is immutable, so callers must
        // not add to the result.
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return Collections.emptyList();
        }
        return appRemCollFinishBOList.stream().filter(bo -> Objects.isNull(bo.getAppointInfo())).collect(Collectors.toList());
    }

    /**
     * 获取列表中所有无免职信息的实体
     * 
     * @return
     */
    protected List<AppRemCollFinishBO> getBOWithNoRem() {
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return Collections.emptyList();
        }
        return appRemCollFinishBOList.stream().filter(bo -> Objects.isNull(bo.getRemoveInfo())).collect(Collectors.toList());
    }

    /**
     * 获取列表中所有无任职或无免职信息的任免人员id
     * 
     * @return
     */
    protected List<Long> getNoAppRemPersonId() {
        if (CollectionUtils.isEmpty(appRemCollFinishBOList)) {
            return Collections.emptyList();
        }
        // A BO counts if either info is missing, and distinct keeps each person once: two BOs for
        // person 7, one without appointment and one without removal, yield [7].
        return appRemCollFinishBOList.stream().filter(bo -> Objects.isNull(bo.getAppointInfo()) || Objects.isNull(bo.getRemoveInfo())).map(AppRemCollFinishBO::getAppRemPersonId).distinct()
            .collect(Collectors.toList());
    }

    /**
     * The record's own "id" is taken as the appointment/removal id, unlike getAppRemInfo, which
     * reads "appremid". No batch number or archive flag is set here. Reference fields are read
     * through PropUtils.getIdDot.
     */
    protected AppRemInfo getAppRemInfoBAppRem(DynamicObject dy) {
        AppRemInfo appRemInfo=new AppRemInfo();
        appRemInfo.setAppRemId(dy.getLong("id"));
        appRemInfo.setAppRemRegId(dy.getLong("appremregid"));
        appRemInfo.setCompany(dy.getLong(PropUtils.getIdDot("company")));
        appRemInfo.setAdminOrg(dy.getLong(PropUtils.getIdDot("department")));
        appRemInfo.setPostPattern(dy.getString("postpattern"));
        appRemInfo.setJob(dy.getLong(PropUtils.getIdDot("job")));
        appRemInfo.setPosition(dy.getLong(PropUtils.getIdDot("position")));
        appRemInfo.setPosType(dy.getLong(PropUtils.getIdDot("postype")));
        appRemInfo.setAppointType(dy.getLong(PropUtils.getIdDot("appointtype")));
        appRemInfo.setEffectDate(dy.getDate("effectdate"));
        return appRemInfo;
    }

    protected AppRemInfo getAppRemInfo(DynamicObject dy) {
        AppRemInfo appRemInfo=new AppRemInfo();
        appRemInfo.setAppRemId(dy.getLong("appremid"));
        appRemInfo.setAppRemRegId(dy.getLong("appremregid"));
        appRemInfo.setDispBatchNumber(dy.getString("dispbatchnumber"));
        appRemInfo.setCompany(dy.getLong(PropUtils.getIdDot("company")));
        appRemInfo.setAdminOrg(dy.getLong(PropUtils.getIdDot("department")));
        appRemInfo.setPostPattern(dy.getString("postpattern"));
        appRemInfo.setJob(dy.getLong(PropUtils.getIdDot("job")));
        appRemInfo.setPosition(dy.getLong(PropUtils.getIdDot("position")));
        appRemInfo.setPosType(dy.getLong(PropUtils.getIdDot("postype")));
        appRemInfo.setAppointType(dy.getLong(PropUtils.getIdDot("appointtype")));
        appRemInfo.setEffectDate(dy.getDate("effectdate"));
        // 档案专员
        DynamicProperty isArcPersonnelProp = dy.getDynamicObjectType().getProperty("isacrpersonnel");
        if (isArcPersonnelProp != null) {
            appRemInfo.setIsArcPersonnel((String) isArcPersonnelProp.getValue(dy));
        }
        return appRemInfo;
    }

    /**
     * 补充任免状态信息
     *
     * @param appRemInfo 任免信息
     * @param appRemDO 任免单据数据
     */
    protected void supplyAppRemStatus(AppRemInfo appRemInfo, DynamicObject appRemDO) {
        // 任免状态
        appRemInfo.setAppRemStatus(appRemDO.getString("appremstatus"));
        // 有效状态
        appRemInfo.setAppRemValidStatus(appRemDO.getString("validstatus"));
    }
}
