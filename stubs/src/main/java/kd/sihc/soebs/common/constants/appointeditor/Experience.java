/* Stand-in for the sibling base module's resume experience (not the real one): one line of a
 * resume, start and end month ("yyyy.MM"), company, department, position and position-type text,
 * as AppRemRegService builds it for the resume merge. */
package kd.sihc.soebs.common.constants.appointeditor;

import java.io.Serializable;

public class Experience implements Serializable {

    private static final long serialVersionUID = 1L;

    private String startDate;
    private String endDate;
    private String company;
    private String department;
    private String position;
    private String posType;

    public Experience() {
    }

    public Experience(String startDate, String endDate, String company, String department, String position,
        String posType) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.company = company;
        this.department = department;
        this.position = position;
        this.posType = posType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    @Override
    public String toString() {
        return startDate + "--" + endDate + " " + company + " " + department + " " + position;
    }
}
