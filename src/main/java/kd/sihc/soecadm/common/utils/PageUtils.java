/*
 * Page ids for forms opened from another page. The same record, application, form and root page
 * always give the same id, so opening the record again focuses the tab that is already open.
 */
package kd.sihc.soecadm.common.utils;

import java.util.Objects;

public class PageUtils {

    private static final String SEPARATOR = "_";

    private PageUtils() {
    }

    /**
     * @param pkId       单据id
     * @param appNumber  应用编码
     * @param formId     表单标识
     * @param rootPageId 根页面id
     * @return 页面id
     */
    public static String getPageId(String pkId, String appNumber, String formId, String rootPageId) {
        return Objects.toString(rootPageId, "") + SEPARATOR + Objects.toString(appNumber, "") + SEPARATOR
                + Objects.toString(formId, "") + SEPARATOR + Objects.toString(pkId, "");
    }
}
