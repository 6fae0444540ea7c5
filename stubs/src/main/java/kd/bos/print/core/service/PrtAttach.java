/* Stand-in for the platform's print result (not the real one): the print task id and one attachment detail
 * per printed output. */
package kd.bos.print.core.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrtAttach implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String taskId;
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public PrtAttach(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    /** One printed output. */
    public static class AttachDetail implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String attachId;

        public AttachDetail(String attachId) {
            this.attachId = attachId;
        }

        public String getAttachId() {
            return attachId;
        }
    }
}
