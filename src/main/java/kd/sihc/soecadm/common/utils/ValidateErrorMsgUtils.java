/*
 * Builds the messages of the effective-date checks of appointments and removals. A date argument
 * is the blocking date, already formatted for display.
 */
package kd.sihc.soecadm.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds no state; each method loads one message by its own resource key "ValidateErrorMsgUtils_n"
 * under PROJECT, and the methods taking a date then fill the text's %s with it through
 * String.format.
 */
public class ValidateErrorMsgUtils {

    /**
     * Every key in this class is loaded under this one project, so changing it moves all the
     * lookups at once.
     */
    private static final String PROJECT = "sihc-soecadm-common";

    /**
     * Private so that no instance is made; every member is static.
     */
    private ValidateErrorMsgUtils() {
    }

    /**
     * 比较日期为空
     */
    public static String getNullErrorMsg() {
        // This message has no placeholder, so no String.format is applied.
        return ResManager.loadKDString("未获取到用于比较的日期，无法校验生效日期。", "ValidateErrorMsgUtils_0", PROJECT);
    }

    /**
     * 免职日期早于任职开始日期
     */
    public static String getRemMsg(String date) {
        // The overload with a date formats it into %s (a null date prints as "null"); the
        // no-argument getRemMsg below is a different message, so the overload that is picked
        // decides which check is reported.
        return String.format(ResManager.loadKDString("免职生效日期不能早于任职开始日期%s。", "ValidateErrorMsgUtils_1", PROJECT), date);
    }

    /**
     * 主任职免职未完成
     */
    public static String getRemMsg() {
        // Same name as the dated overload but unrelated text: it blocks an appointment while the
        // main post's removal is still open.
        return ResManager.loadKDString("主任职的免职尚未办理完成，不能办理任职。", "ValidateErrorMsgUtils_2", PROJECT);
    }

    /**
     * 任职日期早于所有任职的最晚日期
     */
    public static String getAppBeforeAllPosMsg(String date) {
        return String.format(ResManager.loadKDString("任职生效日期不能早于该人员现有任职的最晚日期%s。", "ValidateErrorMsgUtils_3", PROJECT), date);
    }

    /**
     * 任职日期早于调动日期
     */
    public static String getAppBeforeMoveMsg(String date) {
        return String.format(ResManager.loadKDString("任职生效日期不能早于调动日期%s。", "ValidateErrorMsgUtils_4", PROJECT), date);
    }

    /**
     * 任职日期早于全职任职的最晚日期
     */
    public static String getFullTimeAppLatestMsg(String date) {
        // Unlike getAppBeforeAllPosMsg, which is about every current post, this one compares only
        // with the full-time appointment.
        return String.format(ResManager.loadKDString("任职生效日期不能早于全职任职的生效日期%s。", "ValidateErrorMsgUtils_5", PROJECT), date);
    }

    /**
     * 任职日期早于最早任职开始日期
     */
    public static String getFullAppNotBeforeMsg(String date) {
        return String.format(ResManager.loadKDString("任职生效日期不能早于该人员最早的任职开始日期%s。", "ValidateErrorMsgUtils_6", PROJECT), date);
    }

    /**
     * 任职日期须晚于原任职结束日期
     */
    public static String getFullAppAfterMsg(String date) {
        // The wording demands a strictly later date, while the other dated messages only forbid an
        // earlier one.
        return String.format(ResManager.loadKDString("任职生效日期须晚于原任职的结束日期%s。", "ValidateErrorMsgUtils_7", PROJECT), date);
    }

    /**
     * 任职日期早于主任职日期
     */
    public static String getMainAppMsg(String date) {
        // Dated overload; the no-argument getMainAppMsg below reports a missing main appointment
        // instead.
        return String.format(ResManager.loadKDString("任职生效日期不能早于主任职日期%s。", "ValidateErrorMsgUtils_8", PROJECT), date);
    }

    /**
     * 主任职未办理
     */
    public static String getMainAppMsg() {
        return ResManager.loadKDString("该人员的主任职尚未办理，请先办理主任职。", "ValidateErrorMsgUtils_9", PROJECT);
    }

    /**
     * 任职日期早于免职日期
     */
    public static String getAppBeforeRemMsg(String date) {
        return String.format(ResManager.loadKDString("任职生效日期不能早于免职生效日期%s。", "ValidateErrorMsgUtils_10", PROJECT), date);
    }

    /**
     * 非主任职日期早于主任职日期
     */
    public static String getNotMainAppMsg(String date) {
        return String.format(ResManager.loadKDString("非主任职的生效日期不能早于主任职的生效日期%s。", "ValidateErrorMsgUtils_11", PROJECT), date);
    }

    /**
     * 非主任职日期早于任职的最晚日期
     */
    public static String getNotMainAppLatestMsg(String date) {
        return String.format(ResManager.loadKDString("非主任职的生效日期不能早于该人员现有任职的最晚日期%s。", "ValidateErrorMsgUtils_12", PROJECT), date);
    }

    /**
     * 主任职未在办理汇总中
     */
    public static String getMainAppCollMsg() {
        // Differs from getMainAppMsg() in that the main appointment is missing from the handling
        // summary, not from the person's posts.
        return ResManager.loadKDString("该人员的主任职尚未办理汇总，请先办理主任职。", "ValidateErrorMsgUtils_13", PROJECT);
    }

    /**
     * 主任职免职已办理未生效
     */
    public static String getMainRemCollMsg() {
        return ResManager.loadKDString("该人员主任职的免职尚未生效，不能办理任职。", "ValidateErrorMsgUtils_14", PROJECT);
    }

    /**
     * 存在处理中的任免
     */
    public static String getProcessingSecondFormMsg() {
        // These last two messages are not about dates: they stop a submission while another
        // appointment or removal is still in progress or waiting to take effect.
        return ResManager.loadKDString("该人员存在处理中的任免，暂不能提交。", "ValidateErrorMsgUtils_15", PROJECT);
    }

    /**
     * 存在待生效的任免
     */
    public static String getPendingSecondFormMsg() {
        return ResManager.loadKDString("该人员存在待生效的任免，暂不能提交。", "ValidateErrorMsgUtils_16", PROJECT);
    }
}
