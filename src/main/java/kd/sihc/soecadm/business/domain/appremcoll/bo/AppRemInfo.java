/*
 * The appointment or removal side of a handling summary: the post (from PositionInfo) plus the
 * appointment/removal line and registration it belongs to, its dispatch batch, post type,
 * appointment type, the archive-specialist flag and the line's status and valid status. The
 * supply chain fills it from a summary record or from an appointment/removal line.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

/**
 * @description： 任免信息
 */
public class AppRemInfo extends PositionInfo {

    /**
     * 任免id
     */
    private long appRemId;

    /**
     * 任免登记id
     */
    private long appRemRegId;

    /**
     * 调配批次号
     */
    private String dispBatchNumber;

    /**
     * 任职类型
     */
    private long posType;

    /**
     * 任免方式
     */
    private long appointType;

    /**
     * 档案专员："1" 是
     */
    private String isArcPersonnel;

    /**
     * 任免状态
     */
    private String appRemStatus;

    /**
     * 有效状态
     */
    private String appRemValidStatus;

    public long getAppRemId() {
        return appRemId;
    }

    public void setAppRemId(long appRemId) {
        this.appRemId = appRemId;
    }

    public long getAppRemRegId() {
        return appRemRegId;
    }

    public void setAppRemRegId(long appRemRegId) {
        this.appRemRegId = appRemRegId;
    }

    public void setDispBatchNumber(String dispBatchNumber) {
        this.dispBatchNumber = dispBatchNumber;
    }

    public void setPosType(long posType) {
        this.posType = posType;
    }

    public void setAppointType(long appointType) {
        this.appointType = appointType;
    }

    public void setIsArcPersonnel(String isArcPersonnel) {
        this.isArcPersonnel = isArcPersonnel;
    }

    public String getAppRemStatus() {
        return appRemStatus;
    }

    public void setAppRemStatus(String appRemStatus) {
        this.appRemStatus = appRemStatus;
    }

    public String getAppRemValidStatus() {
        return appRemValidStatus;
    }

    public void setAppRemValidStatus(String appRemValidStatus) {
        this.appRemValidStatus = appRemValidStatus;
    }

    @Override
    public String toString() {
        return "AppRemInfo{" +
                "appRemId=" + appRemId +
                ", appRemRegId=" + appRemRegId +
                ", dispBatchNumber='" + dispBatchNumber + '\'' +
                ", posType=" + posType +
                ", appointType=" + appointType +
                ", isArcPersonnel='" + isArcPersonnel + '\'' +
                ", appRemStatus='" + appRemStatus + '\'' +
                ", appRemValidStatus='" + appRemValidStatus + '\'' +
                ", position=" + super.toString() +
                '}';
    }
}
