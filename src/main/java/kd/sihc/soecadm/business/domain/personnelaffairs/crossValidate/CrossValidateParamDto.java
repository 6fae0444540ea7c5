/*
 * Mutable carrier for one person's bill data that is handed to cross validation.
 * CrossValidateUtils.getCheckParam reads it into a map and copies only person name, employee id,
 * bill type, bill number and assignment id. The action id and effect time in that map come from a
 * fixed enum value and the current clock, not from these fields.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

public class CrossValidateParamDto {
    /**
     * This is a primitive, so an unset bill id reads as 0 rather than null, unlike the boxed id
     * fields below.
     */
    private long billId;
    private String billNo;
    private String billType;
    private String actionId;
    /**
     * Boxed, so it stays null until set. getCheckParam does not read it.
     */
    private Long effectTime;
    private String personId;
    private String personName;
    private String employeeId;
    /**
     * Held as a String, while AppRemAffairsPositionInfo stores postype as a Long, so moving this
     * value across needs a conversion.
     */
    private String posType;

    /**
     * Kept as a String and copied into the check map under the key assignmentId.
     */
    private String assignmentId;
    private Long jobId;

    private Long positionId;

    private Long jobBoId;

    private Long positionBoId;


    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public Long getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Long effectTime) {
        this.effectTime = effectTime;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getJobBoId() {
        return jobBoId;
    }

    public void setJobBoId(Long jobBoId) {
        this.jobBoId = jobBoId;
    }

    public Long getPositionBoId() {
        return positionBoId;
    }

    public void setPositionBoId(Long positionBoId) {
        this.positionBoId = positionBoId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }
}
