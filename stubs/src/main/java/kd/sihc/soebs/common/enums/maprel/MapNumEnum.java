/* Stand-in for the sibling base module's mapping numbers (not the real one): the mappings our code
 * runs (batch registration to registration, registration to removal and to appointment bills).
 * The codes are plain choices. */
package kd.sihc.soebs.common.enums.maprel;

public enum MapNumEnum {

    /** Batch appointment/removal bill to registration bills. */
    BATCHAPPREM_APPREM_MAP("MAP_BATCHAPPREM_APPREM"),
    /** Registration to removal bills (soecadm_apprem). */
    REM_MAP("MAP_REM"),
    /** Registration to appointment bills (soecadm_apprem). */
    APPT_MAP("MAP_APPT");

    private final String code;

    MapNumEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
