/*
 * Type of the person an appointment or removal is for (appremper.type): "0" an employee of the
 * group, "1" an outsider. getByCode gives null for any other code.
 */
package kd.sihc.soecadm.common.enums;

import java.util.Arrays;

public enum AppRemPersonType {

    /**
     * 内部人员
     */
    INNER("0"),

    /**
     * 外部人员
     */
    OUTER("1");

    private final String code;

    AppRemPersonType(String code) {
        this.code = code;
    }

    public static AppRemPersonType getByCode(String code) {
        return Arrays.stream(values()).filter(type -> type.code.equals(code)).findFirst().orElse(null);
    }
}
