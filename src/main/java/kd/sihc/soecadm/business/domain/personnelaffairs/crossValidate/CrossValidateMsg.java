/*
 * One message of a cross-business check: its type ("warn" or "error", see
 * CrossValidateUtils.getMsgType) and its text built from the prompt template.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

public class CrossValidateMsg {
    /**
     * warn / error
     */
    private String msgType;
    /**
     * Left null when no prompt text came back for the message.
     */
    private String msgInfo;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    @Override
    public String toString() {
        return "CrossValidateMsg{msgType='" + msgType + "', msgInfo='" + msgInfo + "'}";
    }
}
