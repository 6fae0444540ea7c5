/*
 * Data a dispatch batch hands to one waiting-dispatch record: its activity status, the batch id
 * and number, the actual effect date and the probation period in months (0 for none).
 */
package kd.sihc.soecadm.common.dto.disp;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class TransDispBatchData2WaitDispDto {

    /**
     * 待调配id
     */
    private Long waitDispId;

    /**
     * 活动状态
     */
    private String activitystatus;

    /**
     * 调配批次id
     */
    private Long dispBatchId;

    /**
     * 调配批次号
     */
    private String dispBatchNumber;

    /**
     * 实际生效日期
     */
    private Date actuallyeffectdate;

    /**
     * 试用期（月）
     */
    private Integer probtionperiod = 0;
}
