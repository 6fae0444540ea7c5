/*
 * Handling status of an appointment/removal registration and its notices (appremstatus):
 * "A" waiting, "B" in progress, "C" done, "D" terminated (已撤免).
 */
package kd.sihc.soecadm.common.enums.appremreg;

public enum AppRemStatusEnum {

    /**
     * 待任免
     */
    APPREM_WAIT("A"),

    /**
     * 任免中
     */
    APPREM_ONGOING("B"),

    /**
     * 已任免
     */
    APPREM_DONE("C"),

    /**
     * 已撤免
     */
    APPREM_STOP("D");

    private final String key;

    AppRemStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
