/*
 * Source of a personnel-change affair (source): what created it. "1" the confirmed transfer of a
 * removal registration, "2" an appointment, "3" a removal, "5" the full-time to part-time
 * affair created with an appointment; the others are affairs that never take effect themselves or
 * that the handling summary forces.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

public enum AppRemAffairsSourceEnum {

    /**
     * 确认调动
     */
    CONFIRMTRA("1"),

    /**
     * 任职
     */
    APPOINT("2"),

    /**
     * 免职
     */
    REMOVE("3"),

    /**
     * 交叉校验（不生效）
     */
    CROSSVALID_NOEFFECT("4"),

    /**
     * 全职转兼职
     */
    APPOINT_FULLTIME_PARTTIME("5"),

    /**
     * 已合并（不生效）
     */
    MERGED_NOEFFECT("6"),

    /**
     * 强制任职
     */
    APPOINT_FORCE("7"),

    /**
     * 强制免职
     */
    REMOVE_FORCE("8");

    private final String number;

    AppRemAffairsSourceEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
