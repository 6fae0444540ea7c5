/* Stand-in for the personnel-change SDK's PerChgStatusEnum (not the real one): the statuses a personnel
 * change can report for a bill; SMALLEST_FAIL marks a change that failed. */
package kd.sdk.hr.hpfs.common.enums;

public enum PerChgStatusEnum {
    SMALLEST_SUCCESS("1", "人事变动成功"),
    SMALLEST_FAIL("2", "人事变动失败");

    private final String code;
    private final String desc;

    PerChgStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
