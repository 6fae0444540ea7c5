/* Stand-in for the sibling base module's change modes of HR change-record entries (not the real
 * one): a new row or a changed row of an entity. The codes are plain choices. */
package kd.sihc.soebs.common.enums;

public enum ChgModeEnum {

    /** A row added by the change. */
    ADD_NEW("1"),
    /** A row modified by the change. */
    MODIFY("2");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
