/*
 * Activity status of a sub-check record (activitystatus): "0" waiting, "1" completed,
 * "2" terminated.
 */
package kd.sihc.soecadm.common.constants.subcheck;

public enum SubCheckStatusEnum {

    /**
     * 待处理
     */
    WAIT("0");

    private final String value;

    SubCheckStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
