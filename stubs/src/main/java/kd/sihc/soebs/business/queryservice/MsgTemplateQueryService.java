/* Stand-in for the sibling module's message-template query (not the real one). Message templates are rows
 * of the stand-in entity soebs_msgtemplate in standin.Store: id, org (empty = every org), emailtheme,
 * emailrichtext_tag, smstemplate, systemplate. Answers the template with that id when it applies to the
 * org, else null. */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class MsgTemplateQueryService {

    public static DynamicObject selectMsgTemplate(Long templateId, Long orgId) {
        if (templateId == null) {
            return null;
        }
        DynamicObject template = Store.load("soebs_msgtemplate", templateId);
        if (template == null) {
            return null;
        }
        long org = template.getLong("org");
        if (org != 0L && orgId != null && org != orgId) {
            return null;
        }
        return template;
    }
}
