/*
 * A post as the handling summary sees it: company, department (admin org), post pattern, job,
 * position, job level and grade, plus the date it takes effect. Used for the temporary post of a
 * removal and the transfer post of a registration; ids that are not set read as 0.
 */
package kd.sihc.soecadm.business.domain.appremcoll.bo;

import java.util.Date;

/**
 * @description： 岗位信息
 */
public class PositionInfo {

    private long company;

    /**
     * 部门
     */
    private long adminOrg;

    /**
     * 任职形式
     */
    private String postPattern;

    private long job;

    private long position;

    private long jobLevel;

    private long jobGrade;

    private Date effectDate;

    public long getCompany() {
        return company;
    }

    public void setCompany(long company) {
        this.company = company;
    }

    public long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(long adminOrg) {
        this.adminOrg = adminOrg;
    }

    public String getPostPattern() {
        return postPattern;
    }

    public void setPostPattern(String postPattern) {
        this.postPattern = postPattern;
    }

    public long getJob() {
        return job;
    }

    public void setJob(long job) {
        this.job = job;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(long jobLevel) {
        this.jobLevel = jobLevel;
    }

    public long getJobGrade() {
        return jobGrade;
    }

    public void setJobGrade(long jobGrade) {
        this.jobGrade = jobGrade;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    @Override
    public String toString() {
        return "PositionInfo{" +
                "company=" + company +
                ", adminOrg=" + adminOrg +
                ", postPattern='" + postPattern + '\'' +
                ", job=" + job +
                ", position=" + position +
                ", jobLevel=" + jobLevel +
                ", jobGrade=" + jobGrade +
                ", effectDate=" + effectDate +
                '}';
    }
}
