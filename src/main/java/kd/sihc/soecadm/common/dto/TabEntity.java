/*
 * One navigation tab of the archive activity page: its level (1 main tab, 2 child tab), the
 * activity page it opens, its order and, for a child tab, the number of its parent tab.
 */
package kd.sihc.soecadm.common.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class TabEntity {

    /**
     * 标签级别
     */
    private int level;

    /**
     * 标签控件
     */
    private String tabConstr;

    /**
     * 标签名称
     */
    private String tabName;

    /**
     * 标签编码
     */
    private String number;

    /**
     * 活动页面
     */
    private String activityPage;

    /**
     * 是否有子标签
     */
    private boolean hasChild;

    /**
     * 上级标签编码
     */
    private String upTabNumber;

    /**
     * 活动id
     */
    private Long activityId;

    /**
     * 排序号
     */
    private int index;

    public TabEntity(int level, String tabConstr, String tabName, String number, String activityPage,
                     boolean hasChild, String upTabNumber, Long activityId, int index) {
        this.level = level;
        this.tabConstr = tabConstr;
        this.tabName = tabName;
        this.number = number;
        this.activityPage = activityPage;
        this.hasChild = hasChild;
        this.upTabNumber = upTabNumber;
        this.activityId = activityId;
        this.index = index;
    }
}
