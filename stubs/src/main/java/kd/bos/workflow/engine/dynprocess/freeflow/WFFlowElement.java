/* Stand-in for the workflow's flow element (not the real one): an element of a process (node or flow). */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.io.Serializable;

public class WFFlowElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
