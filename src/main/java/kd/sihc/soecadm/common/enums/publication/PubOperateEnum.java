/*
 * Operation and control keys of the publication (pubbat, pubper) forms and lists. A key carries the
 * prefix of where it sits: "bar_" the toolbar, "btn_" a button of a form, "tbl_" a list row
 * action; the result handling tells toolbar and button operations apart by these prefixes.
 */
package kd.sihc.soecadm.common.enums.publication;

public enum PubOperateEnum {

    /**
     * 保存（工具栏）
     */
    BAR_SAVE("bar_save"),

    /**
     * 保存（录入表单）
     */
    BTN_SAVE("btn_save"),

    /**
     * 录入公示（工具栏）
     */
    BAR_ENTERPUB("bar_enterpub"),

    /**
     * 录入公示（列表）
     */
    TBL_ENTERPUB("tbl_enterpub"),

    /**
     * 录入公示（录入表单）
     */
    BTN_ENTERPUB("btn_enterpub"),

    /**
     * 推送公示（工具栏）
     */
    BAR_PUSHPUB("bar_pushpub"),

    /**
     * 推送公示（列表）
     */
    TBL_PUSHPUB("tbl_pushpub"),

    /**
     * 录入并推送（工具栏）
     */
    BAR_ENTERANDPUSH("bar_enterandpush"),

    /**
     * 录入并推送（录入表单）
     */
    BTN_ENTERANDPUSH("btn_enterandpush"),

    /**
     * 下载公示（列表）
     */
    TBL_DOWNPUB("tbl_downpub"),

    /**
     * 查看公示
     */
    BTN_VIEWPUB("btn_viewpub"),

    /**
     * 录入公示结果（列表）
     */
    TBL_ENTERPUBRS("tbl_enterpubrs"),

    /**
     * 录入结果保存（表单）
     */
    BTN_ENTERSAVE("btn_entersave"),

    /**
     * 录入结果保存（工具栏）
     */
    BAR_ENTERSAVE("bar_entersave"),

    /**
     * 删除（工具栏）
     */
    BAR_DEL("bar_del"),

    /**
     * 删除（列表）
     */
    TBL_DEL("tbl_del"),

    /**
     * 完成公示（列表）
     */
    TBL_COMPLPUB("tbl_complpub"),

    /**
     * 完成公示（工具栏）
     */
    BAR_COMPLPUB("bar_complpub"),

    /**
     * 完成公示（表单）
     */
    BTN_COMPLPUB("btn_complpub"),

    /**
     * 提交
     */
    BAR_SUBMIT("bar_submit"),

    /**
     * 预览（工具栏）
     */
    BAR_PREVIEW("bar_preview"),

    /**
     * 预览（表单）
     */
    BTN_PREVIEW("btn_preview"),

    /**
     * 查看文件
     */
    BTN_VIEWFILE("btn_viewfile"),

    /**
     * 刷新模板
     */
    BTN_REFRESH("btn_refresh"),

    /**
     * 下载公示文件
     */
    WORD_DOWNLOAD("word_download"),

    /**
     * 下载（工具栏）
     */
    BAR_DOWNLOAD("bar_download"),

    /**
     * 录入公示结果权限
     */
    PERM_ENTERPUBRS("perm_enterpubrs");

    private final String code;

    PubOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
