/* Stand-in for the workflow's user-task node (not the real one): a node handled by a person through a form. */
package kd.bos.workflow.engine.dynprocess.freeflow;

public class WFUserTask extends WFFlowNode {
    private static final long serialVersionUID = 1L;
    private WFBillSetting billSetting = new WFBillSetting();

    public WFBillSetting getBillSetting() {
        return billSetting;
    }

    public void setBillSetting(WFBillSetting billSetting) {
        this.billSetting = billSetting;
    }
}
