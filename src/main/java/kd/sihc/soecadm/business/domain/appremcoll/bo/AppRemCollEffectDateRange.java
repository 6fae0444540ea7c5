/*
 * The range in which a handling summary may take effect: the summary id and the earliest and
 * latest effect dates.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

import java.util.Date;

/**
 * @description： 办理汇总生效日期范围
 */
public class AppRemCollEffectDateRange {

    private long appRemCollId;

    private Date minDate;

    private Date maxDate;

    public void setAppRemCollId(long appRemCollId) {
        this.appRemCollId = appRemCollId;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }
}
