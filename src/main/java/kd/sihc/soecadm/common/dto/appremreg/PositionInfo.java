/*
 * Target post of a removal registration whose person is transferred: company, organisation, post
 * pattern, position or job, grade, level, cadre category and the actual transfer date.
 */
package kd.sihc.soecadm.common.dto.appremreg;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PositionInfo {

    /**
     * 任免登记id
     */
    private Long appRemRegId;

    /**
     * 公司
     */
    private Long company;

    /**
     * 组织
     */
    private Long org;

    /**
     * 任职方式
     */
    private String postPattern;

    /**
     * 岗位
     */
    private Long position;

    /**
     * 职位
     */
    private Long job;

    /**
     * 职等
     */
    private Long jobGrade;

    /**
     * 职级
     */
    private Long jobLevel;

    /**
     * 干部类别
     */
    private Long cadreCategory;

    /**
     * 实际调动日期
     */
    private Date actTranDate;
}
