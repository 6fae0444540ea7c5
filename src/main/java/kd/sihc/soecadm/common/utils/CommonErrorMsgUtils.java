/*
 * Builds the result messages of publication operations; op is the operation name the messages
 * are about, e.g. "保存".
 */
package kd.sihc.soecadm.common.utils;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each method loads a localized pattern by its resource key and fills it with String.format; the
 * class keeps no state.
 */
public class CommonErrorMsgUtils {

    /**
     * Resource project that every key in this class is loaded from.
     */
    private static final String PROJECT = "sihc-soecadm-common";

    /**
     * Private, so the class cannot be instantiated outside itself and only its static methods are
     * used.
     */
    private CommonErrorMsgUtils() {
    }

    /**
     * 操作成功
     */
    public static String getSuccessMsg(String op) {
        // op fills the single %s; String.format prints a null op as "null".
        return String.format(ResManager.loadKDString("%s成功。", "CommonErrorMsgUtils_0", PROJECT), op);
    }

    /**
     * 操作失败
     */
    public static String getFailMsg(String op) {
        return String.format(ResManager.loadKDString("%s失败。", "CommonErrorMsgUtils_1", PROJECT), op);
    }

    /**
     * 部分成功：共total条数据，成功successCount条，失败其余条数
     */
    public static String getPartSuccessMsg(int total, String op, int successCount) {
        // Indexed specifiers bind arguments by position, so a translation may reorder them. The
        // failed count is derived: total 10 and successCount 7 give "成功7条，失败3条".
        return String.format(ResManager.loadKDString("共%1$s条数据执行%2$s，成功%3$s条，失败%4$s条。", "CommonErrorMsgUtils_2", PROJECT),
                total, op, successCount, total - successCount);
    }

    /**
     * 公示对象已终止
     */
    public static String getTerminateMsg(String op) {
        return String.format(ResManager.loadKDString("该公示对象的任免流程已终止，不能%s。", "CommonErrorMsgUtils_3", PROJECT), op);
    }

    /**
     * 公示对象已录入或已完成，不是待录入状态
     */
    public static String getPendingInputMsg(String op) {
        return String.format(ResManager.loadKDString("该公示对象不是待录入状态，不能%s。", "CommonErrorMsgUtils_4", PROJECT), op);
    }

    /**
     * 公示名单中的公示对象全部已终止
     */
    public static String getAllEndMsg() {
        // The pattern has no placeholder, so the loaded string is returned as is.
        return ResManager.loadKDString("公示名单中的公示对象任免流程均已终止，公示名单已删除。", "CommonErrorMsgUtils_5", PROJECT);
    }

    /**
     * 部分公示对象已终止
     */
    public static String getPartEndMsg(String name, int count) {
        // For example, name "A" and count 3 give "A等3人的任免流程已终止，已从公示名单中移除。".
        return String.format(ResManager.loadKDString("%1$s等%2$s人的任免流程已终止，已从公示名单中移除。", "CommonErrorMsgUtils_6", PROJECT), name, count);
    }

    /**
     * 操作成功，部分公示对象已终止
     */
    public static String getPartEndSuccessMsg(String op, String name, int count) {
        // The arguments op, name and count fill %1$s, %2$s and %3$s in that order.
        return String.format(ResManager.loadKDString("%1$s成功，%2$s等%3$s人的任免流程已终止，已从公示名单中移除。", "CommonErrorMsgUtils_7", PROJECT), op, name, count);
    }

    /**
     * 未使用公示模板
     */
    public static String getIsNotPubTmplMsg(String op) {
        return String.format(ResManager.loadKDString("公示名单未使用公示模板，不能%s。", "CommonErrorMsgUtils_8", PROJECT), op);
    }

    /**
     * 公示已完成
     */
    public static String getComplPubMsg(String op) {
        return String.format(ResManager.loadKDString("公示已完成，不能%s。", "CommonErrorMsgUtils_9", PROJECT), op);
    }
}
