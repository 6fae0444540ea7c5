/* Stand-in for the platform's print task (not the real one): one template printed for some records. */
package kd.bos.print.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrintTask implements Serializable {
    private static final long serialVersionUID = 1L;
    private String tplId;
    private List<Object> pkIds = new ArrayList<>();

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }
}
