/* Stand-in for the sibling base module's event-subscription scenes (not the real one): the scene
 * written on this module's event log rows for HR change records. The code is a plain choice. */
package kd.sihc.soebs.common.enums;

public enum SubBusinessSceneEnum {

    /** HR change records coordinated with cadre appointment and removal. */
    SCENE_SOECADM_HR("soecadm_hr");

    private final String code;

    SubBusinessSceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
