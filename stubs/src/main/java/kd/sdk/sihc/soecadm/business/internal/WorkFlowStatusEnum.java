/* Stand-in for the SDK's approval-record decision types (not the real one): the group decision type
 * of the submitter's record and of a record still waiting. Nothing in our code reveals the values;
 * they are plain choices, to be matched by the workflow stand-in's approval records. */
package kd.sdk.sihc.soecadm.business.internal;

public enum WorkFlowStatusEnum {

    /** The submitter's (starter's) record. */
    SUBMIT("submit"),
    /** A record still waiting for approval. */
    WAIT("wait");

    private final String type;

    WorkFlowStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
