/*
 * Effect date of one appointment/removal notice, with the registration, registration entry,
 * kind and employee that the registration service fills in while it writes the date back.
 */
package kd.sihc.soecadm.common.dto.appremreg;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class EffectInfo {

    /**
     * 生效日期
     */
    private Date effectDate;

    /**
     * 任免单id
     */
    private Long appRemId;

    /**
     * 任免登记id
     */
    private Long appRemRegId;

    /**
     * 任免登记分录id
     */
    private Long entId;

    /**
     * 任免类型
     */
    private String appRemType;

    /**
     * 员工id
     */
    private Long employee;
}
