/* Stand-in for the sibling module's attachment transfer (not the real one): copies the given attachments
 * (maps with name, url or relativeUrl, size) onto a panel of another record. A file still in the
 * temporary area is first saved to the file service; each copy gets a new uid. Works through the
 * platform's AttachmentServiceHelper stand-in (entity bos_attachment). */
package kd.sihc.soebs.business.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

public class AttachmentTransferUtils {

    public static void attachmentTransfer(String formId, Long pkId, String attachKey,
        List<Map<String, Object>> attachments) {
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        List<Map<String, Object>> copies = new ArrayList<>(attachments.size());
        for (Map<String, Object> attachment : attachments) {
            if (attachment == null) {
                continue;
            }
            Map<String, Object> copy = new LinkedHashMap<>(attachment);
            copy.remove("uid");
            copy.remove("id");
            Object url = attachment.get("url") != null ? attachment.get("url") : attachment.get("relativeUrl");
            if (url != null && AttachmentServiceHelper.isTempAttachment(copy)) {
                Object name = attachment.get("name");
                copy.put("url", AttachmentServiceHelper.saveTempToFileService(String.valueOf(url), "soebs", formId,
                    pkId, name == null ? null : String.valueOf(name)));
            } else if (url != null) {
                copy.put("url", String.valueOf(url));
            }
            copies.add(copy);
        }
        AttachmentServiceHelper.upload(formId, pkId, attachKey, copies);
    }
}
