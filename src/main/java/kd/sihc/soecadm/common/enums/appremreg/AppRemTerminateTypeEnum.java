/*
 * How a registration came to be terminated: by hand, because a removal ended it, because the
 * person left, or automatically when an appointment was handled.
 */
package kd.sihc.soecadm.common.enums.appremreg;

public enum AppRemTerminateTypeEnum {

    /**
     * 手动终止
     */
    TERMINATE_MANUAL,

    /**
     * 免职终止
     */
    TERMINATE_FROM_REM,

    /**
     * 离职终止
     */
    TERMINATE_DEPART,

    /**
     * 自动终止
     */
    TERMINATE_AUTOMATIC
}
