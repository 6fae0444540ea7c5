/* Stand-in for the workflow's flow node (not the real one): a node with its following nodes and free-form
 * extra properties (for example "statusInfo"). */
package kd.bos.workflow.engine.dynprocess.freeflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WFFlowNode extends WFFlowElement {
    private static final long serialVersionUID = 1L;
    private List<WFFlowNode> nextNodes = new ArrayList<>();
    private Map<String, Object> extProps = new LinkedHashMap<>();

    public List<WFFlowNode> getNextNodes() {
        return nextNodes;
    }

    public void setNextNodes(List<WFFlowNode> nextNodes) {
        this.nextNodes = nextNodes == null ? new ArrayList<>() : nextNodes;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps == null ? new LinkedHashMap<>() : extProps;
    }
}
