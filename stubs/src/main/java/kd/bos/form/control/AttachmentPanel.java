/* Stand-in for the platform's attachment panel control (not the real one): the attachments on the panel,
 * one map per file. */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

public interface AttachmentPanel extends Control {
    List<Map<String, Object>> getAttachmentData();
}
