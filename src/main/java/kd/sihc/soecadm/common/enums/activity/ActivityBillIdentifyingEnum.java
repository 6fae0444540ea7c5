/*
 * Activity bills of the appointment/removal process, each with the id of its hrcs activity and
 * the activity name used in termination explanations. getNameById gives an empty string for an id
 * that no constant carries.
 */
package kd.sihc.soecadm.common.enums.activity;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;

public enum ActivityBillIdentifyingEnum {

    /**
     * 调研记录（soecadm_invrecord）
     */
    SOECADM_INVRECORD(1101L),

    /**
     * 民主测评（soecadm_demevalper）
     */
    SOECADM_DEMEVALPER(1102L);

    private final Long id;

    ActivityBillIdentifyingEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    private String getName() {
        switch (this) {
            case SOECADM_INVRECORD:
                return ResManager.loadKDString("调研", "ActivityBillIdentifyingEnum_0", "sihc-soecadm-common");
            case SOECADM_DEMEVALPER:
                return ResManager.loadKDString("民主测评", "ActivityBillIdentifyingEnum_1", "sihc-soecadm-common");
            default:
                return "";
        }
    }

    public static String getNameById(Long id) {
        return Arrays.stream(values()).filter(bill -> bill.id.equals(id)).findFirst()
                .map(ActivityBillIdentifyingEnum::getName).orElse("");
    }
}
