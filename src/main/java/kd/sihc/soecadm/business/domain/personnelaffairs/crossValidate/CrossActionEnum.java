/*
 * Maps a business action id to a cross-validation case and to the prompt id used for its message.
 * getAction cuts six-character ids down to their last four characters and falls back to EMUM_NULL
 * when nothing matches.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import com.alibaba.druid.util.StringUtils;

import java.util.Arrays;

import kd.hr.hbp.common.util.HRStringUtils;

public enum CrossActionEnum {

    /**
     * 离职
     */
    QUIT("1020", PrompConstants.QUIT_PROMPFID),

    QUIT_S("1180", PrompConstants.QUIT_PROMPFID),

    /**
     * 调入
     */
    TRANSFERINCO("1050", PrompConstants.TRANSFER_PROMPFID),

    /**
     * 调出
     */
    TRANSFEROUTCO("1060", PrompConstants.TRANSFER_PROMPFID),

    /**
     * 待退
     */
    RETIRE("1200", PrompConstants.RETIRE_PROMPFID),

    /**
     * 兼职
     */
    PARTTIME("1070", PrompConstants.PARTTIME_PROMPFID),

    /**
     * This id is not four characters long, so getAction never trims anything into it and only
     * matches it when the caller passes it exactly as written.
     */
    CROCOM_PARTTIME("2189299121481902080", PrompConstants.PARTTIME_PROMPFID),

    /**
     * Fallback returned by getAction. Its prompt id is 0, and its id "NULL" is matched only by
     * that exact string.
     */
    EMUM_NULL("NULL", 0L);

    private String actionId;
    private Long prompId;

    CrossActionEnum(String actionId, Long prompId) {
        this.actionId = actionId;
        this.prompId = prompId;
    }

    public String getActionId() {
        return actionId;
    }

    public Long getPrompId() {
        return prompId;
    }

    /**
     * 根据业务操作id获取对应的事项枚举，未匹配时返回EMUM_NULL
     */
    public static CrossActionEnum getAction(String action) {
        //业务操作和变动事项做了级联筛选(业务操作id由前两位 + 事项后四位组成)，这里替换为事项id做判断
        if (!HRStringUtils.isEmpty(action) && action.length() == 6) {
            // For example, "121020" becomes "1020" and resolves to QUIT. Ids of any other length
            // are compared unchanged.
            action = action.substring(2, 6);
        }

        final CrossActionEnum[] enumConstants = CrossActionEnum.class.getEnumConstants();
        String finalAction = action;
        // All action ids are distinct, so at most one constant can match and findAny is
        // deterministic here.
        return Arrays.asList(enumConstants).stream().filter(actionEnum -> StringUtils.equals(finalAction, actionEnum.getActionId())).findAny().orElse(EMUM_NULL);
    }
}
