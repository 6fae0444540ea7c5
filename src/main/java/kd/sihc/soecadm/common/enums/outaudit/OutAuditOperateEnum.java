/*
 * Operation keys of the exit audit (outaudit) list. The input operation keeps the key of the talk
 * list's input operation.
 */
package kd.sihc.soecadm.common.enums.outaudit;

public enum OutAuditOperateEnum {

    /**
     * 录入离任审计
     */
    TBL_INPCONVO("tbl_inpconvo");

    private final String code;

    OutAuditOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
