/*
 * One handling summary (soecadm_appremcoll row) on its way to being finished: the row itself, its
 * appoint/remove type, the affair bill found for its appointment/removal line, its own and its
 * counterpart appointment and removal info, and the temporary and transfer posts. The ids are read
 * from the row, so they are always in step with it.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

/**
 * @description： 办理汇总办结BO
 */
public class AppRemCollFinishBO {

    /**
     * 办理汇总
     */
    private DynamicObject dyObj;

    private AppRemTypeEnum appRemTypeEnum;

    /**
     * 任免事务
     */
    private DynamicObject appRemAffairDO;

    /**
     * 任职信息
     */
    private AppRemInfo appointInfo;

    /**
     * 免职信息
     */
    private AppRemInfo removeInfo;

    /**
     * 临时岗位信息
     */
    private PositionInfo tempPositionInfo;

    /**
     * 调动岗位信息
     */
    private PositionInfo transPositionInfo;

    /**
     * 办理汇总id
     */
    public long getAppRemCollId() {
        return dyObj == null ? 0L : dyObj.getLong("id");
    }

    /**
     * 任免id
     */
    public long getAppRemId() {
        return dyObj == null ? 0L : dyObj.getLong("appremid");
    }

    /**
     * 任免登记id
     */
    public long getAppRemRegId() {
        return dyObj == null ? 0L : dyObj.getLong("appremregid");
    }

    /**
     * 任免人员id
     */
    public long getAppRemPersonId() {
        return dyObj == null ? 0L : dyObj.getLong("appremper.id");
    }

    public DynamicObject getDyObj() {
        return dyObj;
    }

    public void setDyObj(DynamicObject dyObj) {
        this.dyObj = dyObj;
    }

    public AppRemTypeEnum getAppRemTypeEnum() {
        return appRemTypeEnum;
    }

    public void setAppRemTypeEnum(AppRemTypeEnum appRemTypeEnum) {
        this.appRemTypeEnum = appRemTypeEnum;
    }

    public DynamicObject getAppRemAffairDO() {
        return appRemAffairDO;
    }

    public void setAppRemAffairDO(DynamicObject appRemAffairDO) {
        this.appRemAffairDO = appRemAffairDO;
    }

    public AppRemInfo getAppointInfo() {
        return appointInfo;
    }

    public void setAppointInfo(AppRemInfo appointInfo) {
        this.appointInfo = appointInfo;
    }

    public AppRemInfo getRemoveInfo() {
        return removeInfo;
    }

    public void setRemoveInfo(AppRemInfo removeInfo) {
        this.removeInfo = removeInfo;
    }

    public PositionInfo getTempPositionInfo() {
        return tempPositionInfo;
    }

    public void setTempPositionInfo(PositionInfo tempPositionInfo) {
        this.tempPositionInfo = tempPositionInfo;
    }

    public PositionInfo getTransPositionInfo() {
        return transPositionInfo;
    }

    public void setTransPositionInfo(PositionInfo transPositionInfo) {
        this.transPositionInfo = transPositionInfo;
    }

    @Override
    public String toString() {
        return "AppRemCollFinishBO{" +
                "appRemCollId=" + getAppRemCollId() +
                ", appRemId=" + getAppRemId() +
                ", appRemRegId=" + getAppRemRegId() +
                ", appRemPersonId=" + getAppRemPersonId() +
                ", appRemTypeEnum=" + appRemTypeEnum +
                ", appRemAffairId=" + (appRemAffairDO == null ? null : appRemAffairDO.getPkValue()) +
                ", appointInfo=" + appointInfo +
                ", removeInfo=" + removeInfo +
                ", tempPositionInfo=" + tempPositionInfo +
                ", transPositionInfo=" + transPositionInfo +
                '}';
    }
}
