/*
 * Synchronisation result of a personnel-change affair with the personnel-change application
 * (affresult): "0" not synchronised, "1" synchronising.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

public enum AffairsSyncStatusEnum {

    /**
     * 未同步
     */
    SYNNOT("0"),

    /**
     * 同步中
     */
    SYNING("1");

    private final String number;

    AffairsSyncStatusEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
