/* Stand-in for the workflow's approval record item (not the real one): one approver's record in a node. */
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {
    String getActivityName();

    String getResult();

    String getMessage();

    String getAssignee();

    /** The time of the record in milliseconds; 0 when it has none. */
    Long getFormatTime();
}
