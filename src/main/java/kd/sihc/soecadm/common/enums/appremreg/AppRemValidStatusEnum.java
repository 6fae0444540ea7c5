/*
 * Validity status of a registration, notice, summary or affair (validstatus): "0" waiting to take
 * effect, "1" in effect, "2" stopped.
 */
package kd.sihc.soecadm.common.enums.appremreg;

public enum AppRemValidStatusEnum {

    /**
     * 待生效
     */
    VALID_WAIT("0"),

    /**
     * 已生效
     */
    VALID_DONE("1"),

    /**
     * 已终止
     */
    VALID_STOP("2");

    private final String key;

    AppRemValidStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
