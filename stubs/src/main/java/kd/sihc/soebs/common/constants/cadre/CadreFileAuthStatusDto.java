/* Stand-in for the sibling base module's cadre-file status record (not the real one): the business
 * status of an employee's cadre file ("1" = filed as cadre) and whether the current user may see it. */
package kd.sihc.soebs.common.constants.cadre;

import java.io.Serializable;

public class CadreFileAuthStatusDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long employeeId;
    private String businesssSatus;
    private Boolean haveAuth;

    public CadreFileAuthStatusDto() {
    }

    public CadreFileAuthStatusDto(Long employeeId, String businesssSatus, Boolean haveAuth) {
        this.employeeId = employeeId;
        this.businesssSatus = businesssSatus;
        this.haveAuth = haveAuth;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public String getBusinesssSatus() {
        return businesssSatus;
    }

    public void setBusinesssSatus(String businesssSatus) {
        this.businesssSatus = businesssSatus;
    }

    public Boolean getHaveAuth() {
        return haveAuth;
    }

    public void setHaveAuth(Boolean haveAuth) {
        this.haveAuth = haveAuth;
    }

    @Override
    public String toString() {
        return "CadreFileAuthStatusDto{employeeId=" + employeeId + ", businesssSatus=" + businesssSatus
            + ", haveAuth=" + haveAuth + "}";
    }
}
