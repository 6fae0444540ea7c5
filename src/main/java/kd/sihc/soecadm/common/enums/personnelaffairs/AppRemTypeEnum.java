/*
 * Kind of an appointment/removal line and of its handling summary (type): "1" appointment,
 * "2" removal, the same codes as a notice's appremtype. getByCode gives null for any other code.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

import java.util.Arrays;

public enum AppRemTypeEnum {

    /**
     * 任职
     */
    APPOINT("1"),

    /**
     * 免职
     */
    REMOVE("2");

    private final String number;

    AppRemTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public static AppRemTypeEnum getByCode(String code) {
        return Arrays.stream(values()).filter(type -> type.number.equals(code)).findFirst().orElse(null);
    }
}
