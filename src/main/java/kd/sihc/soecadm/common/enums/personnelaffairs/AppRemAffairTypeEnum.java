/*
 * Side of a personnel-change affair: the appointment side writes the "ba_" fields, the removal side
 * the "bb_" fields. The number is the field prefix.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

public enum AppRemAffairTypeEnum {

    /**
     * 任职区
     */
    APPOINT("ba_"),

    /**
     * 免职区
     */
    REMOVE("bb_");

    private final String number;

    AppRemAffairTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
