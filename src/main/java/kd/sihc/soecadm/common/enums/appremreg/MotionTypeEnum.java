/*
 * Kind of a motion card (motiontypemode): "0" standard position, "1" position, "2" job,
 * "3" cadre category.
 */
package kd.sihc.soecadm.common.enums.appremreg;

public enum MotionTypeEnum {

    /**
     * 标准岗位
     */
    MOTION_TYPE_STPOSITION("0"),

    /**
     * 岗位
     */
    MOTION_TYPE_POSITION("1"),

    /**
     * 职位
     */
    MOTION_TYPE_JOB("2"),

    /**
     * 干部类别
     */
    MOTION_TYPE_CADRECATEGORY("3");

    private final String key;

    MotionTypeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
