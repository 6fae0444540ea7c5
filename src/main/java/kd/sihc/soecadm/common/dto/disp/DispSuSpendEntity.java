/*
 * Dispatch data of one appointment/removal notice: the actual effect date and batch number of its
 * dispatch, its temporary (suspension) post record and the appointed and removed position names.
 */
package kd.sihc.soecadm.common.dto.disp;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class DispSuSpendEntity {

    /**
     * 任免单id
     */
    private final Long appremId;

    /**
     * 实际生效日期
     */
    private final Date actuallyEffectDate;

    /**
     * 临时任职记录
     */
    private final DynamicObject obj;

    /**
     * 调配批次号
     */
    private final String dispBatchNumber;

    /**
     * 任职岗位名称
     */
    private final String aPositionName;

    /**
     * 免职岗位名称
     */
    private final String rPositionName;

    public DispSuSpendEntity(Long appremId, Date actuallyEffectDate, DynamicObject obj, String dispBatchNumber,
                             String aPositionName, String rPositionName) {
        this.appremId = appremId;
        this.actuallyEffectDate = actuallyEffectDate;
        this.obj = obj;
        this.dispBatchNumber = dispBatchNumber;
        this.aPositionName = aPositionName;
        this.rPositionName = rPositionName;
    }
}
