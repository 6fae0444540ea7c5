/* Stand-in for the sibling base module's Word-download business scenarios (not the real one): the
 * scenarios our code downloads templates for. The codes are plain choices. */
package kd.sihc.soebs.common.enums;

public enum BizScenarioEnum {

    /** Standard form export. */
    STD_FORM("1"),
    /** Appointment and removal record. */
    APPOINTMENT_RECORD("2"),
    /** Public notice (publicity). */
    PUBLIC_NOTICE("3");

    private final String code;

    BizScenarioEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
