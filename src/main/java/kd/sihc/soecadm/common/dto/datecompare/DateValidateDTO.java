/*
 * One line of a date check: the appointment or removal it belongs to, the person and the post,
 * the entered date and the flags that choose the check. The Boolean flags start as FALSE, so an
 * unset flag counts as "no".
 */
package kd.sihc.soecadm.common.dto.datecompare;

import java.util.Date;

import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class DateValidateDTO {

    /**
     * 单据实体id
     */
    private Long entityId;

    /**
     * 任免单id
     */
    private Long appRemId;

    /**
     * 任免人员id
     */
    private Long appRemPerId;

    /**
     * 任免登记id
     */
    private Long appRemRegId;

    /**
     * 任免类型
     */
    private AppRemTypeEnum appRemType;

    /**
     * 员工id
     */
    private Long employeeId;

    /**
     * 公司id
     */
    private Long companyId;

    /**
     * 行政组织id
     */
    private Long adminOrgId;

    /**
     * 任职方式：1岗位，2职位
     */
    private String postPattern;

    /**
     * 岗位id
     */
    private Long positionId;

    /**
     * 职位id
     */
    private Long jobId;

    /**
     * 录入日期
     */
    private Date inputDate;

    /**
     * 是否校验
     */
    private Boolean validate = Boolean.FALSE;

    /**
     * 是否同一人事管理权限
     */
    private Boolean samePerAuth = Boolean.FALSE;

    /**
     * 是否主任职
     */
    private Boolean mainApp = Boolean.FALSE;

    /**
     * 是否全职
     */
    private Boolean fullTimeApp = Boolean.FALSE;

    /**
     * 是否任免
     */
    private Boolean appRem = Boolean.FALSE;

    /**
     * 目标是否在岗
     */
    private Boolean tgtInp = Boolean.FALSE;

    /**
     * 比较日期
     */
    private Date compareDate;

    /**
     * 主任职录入日期
     */
    private Date mainAppInpDate;

    /**
     * 表单标识
     */
    private String formId;
}
