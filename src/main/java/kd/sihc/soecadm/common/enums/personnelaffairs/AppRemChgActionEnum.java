/*
 * Change actions of the personnel-change affairs (affaction): the id of the action record each
 * affair refers to. The separate-line actions are applied by this module itself, the others go to
 * the personnel-change sync. An action id is made of two digits of the business operation and the
 * four digits of the change item.
 */
package kd.sihc.soecadm.common.enums.personnelaffairs;

public enum AppRemChgActionEnum {

    /**
     * 任职
     */
    ACTION_APP(101310L),

    /**
     * 免职
     */
    ACTION_REM(101320L),

    /**
     * 任免
     */
    ACTION_APPREM(101330L),

    /**
     * 任职（分线）
     */
    ACTION_APP_SEPARATE(101340L),

    /**
     * 免职（分线）
     */
    ACTION_REM_SEPARATE(101350L),

    /**
     * 任免（分线）
     */
    ACTION_APPREM_SEPARATE(101360L);

    private final long chgActionId;

    AppRemChgActionEnum(long chgActionId) {
        this.chgActionId = chgActionId;
    }

    public long getChgActionId() {
        return chgActionId;
    }
}
