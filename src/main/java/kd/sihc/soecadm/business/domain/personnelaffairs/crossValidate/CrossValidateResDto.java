/*
 * Result of the cross-business check of one bill: the bill number, the person checked and the
 * messages raised for the person's other changes. The message list starts empty, because
 * PersonnelAffairsDomainService sets it only when a conflict was found while callers always walk it.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import java.util.ArrayList;
import java.util.List;

public class CrossValidateResDto {
    private String billNo;
    private String personName;
    private List<CrossValidateMsg> msgs = new ArrayList<>(1);

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public List<CrossValidateMsg> getMsgs() {
        return msgs;
    }

    public void setMsgs(List<CrossValidateMsg> msgs) {
        this.msgs = msgs;
    }

    @Override
    public String toString() {
        return "CrossValidateResDto{billNo='" + billNo + "', personName='" + personName + "', msgs=" + msgs + "}";
    }
}
