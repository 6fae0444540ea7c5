/* Stand-in for the sibling module's attachment service (not the real one): records a stored file as an
 * attachment of a record's panel through the platform's AttachmentServiceHelper stand-in (entity
 * bos_attachment; the file's path is its url). */
package kd.sihc.soebs.business.application.service.attachment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

public class BosAttachmentService {

    public BosAttachmentService() {
    }

    public void saveAttachmentInfo(String filePath, String formId, String pkId, String name, String size,
        String attachKey, String description) {
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("name", name);
        attachment.put("url", filePath);
        if (size != null && size.trim().matches("\\d+")) {
            attachment.put("size", Long.parseLong(size.trim()));
        }
        if (description != null && !description.isEmpty()) {
            attachment.put("description", description);
        }
        AttachmentServiceHelper.upload(formId, pkId, attachKey, Collections.singletonList(attachment));
    }
}
