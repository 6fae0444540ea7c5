/* Stand-in for the sibling base module's event-subscription business types (not the real one): the
 * business type written on this module's event log rows. The code is a plain choice. */
package kd.sihc.soebs.common.enums;

public enum SubBusinessTypeEnum {

    /** Cadre appointment and removal (this module). */
    BUSINESS_SOECADM("soecadm");

    private final String code;

    SubBusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
