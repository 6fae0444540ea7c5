/*
 * Operation keys of the departure talk (convo) list.
 */
package kd.sihc.soecadm.common.enums.convo;

public enum ConvoOperateEnum {

    /**
     * 录入谈话
     */
    TBL_INPCONVO("tbl_inpconvo");

    private final String code;

    ConvoOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
