/*
 * Where an update of the notices in process comes from: the handling summary, the taking effect of
 * the change, or the dispatch.
 */
package kd.sihc.soecadm.common.enums.appremreg;

public enum AppRemUpdateSourceEnum {

    /**
     * 办理汇总
     */
    APPREM_COLL("1"),

    /**
     * 任免生效
     */
    APPREM_EFFECT("2"),

    /**
     * 任免调配
     */
    APPREM_DISP("3");

    private final String code;

    AppRemUpdateSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
