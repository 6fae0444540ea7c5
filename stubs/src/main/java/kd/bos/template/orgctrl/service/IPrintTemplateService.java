/* Stand-in for the platform's print template service (not the real one). */
package kd.bos.template.orgctrl.service;

import java.util.List;
import java.util.Map;

public interface IPrintTemplateService {
    /** The print templates of the form that the current user may use, as maps with id, metaId, isDefault, name. */
    List<Map<String, Object>> getUserPermPrintTemplateList(String formId);
}
