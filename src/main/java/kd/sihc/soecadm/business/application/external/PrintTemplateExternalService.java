/*
 * Reads print templates from the platform print-template service. defaultPrintTemplate lists the
 * templates the current user may use for a form and picks the one marked default, else the first
 * one listed. Each template is the service's map with "id", "metaId" and "isDefault"; when the user
 * may use none, an empty map comes back.
 */
package kd.sihc.soecadm.business.application.external;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.template.orgctrl.service.PrintTemplateServiceFactory;
import kd.hr.hbp.common.util.HRCollUtil;

public class PrintTemplateExternalService {

    private static final Log LOG = LogFactory.getLog(PrintTemplateExternalService.class);

    /**
     * 获取表单的默认打印模板：先取默认模板，否则取第一个有权限的模板
     *
     * @param formId 表单标识
     * @return 打印模板（id、metaId、isDefault），无可用模板时为空map
     */
    public static Map<String, Object> defaultPrintTemplate(String formId) {
        List<Map<String, Object>> printTemplateList =
                PrintTemplateServiceFactory.getService().getUserPermPrintTemplateList(formId);
        LOG.info("PrintTemplateExternalService.defaultPrintTemplate formId:{}, templates:{}", formId, printTemplateList);
        if (HRCollUtil.isEmpty(printTemplateList)) {
            return Collections.emptyMap();
        }
        return printTemplateList.stream()
                .filter(template -> Boolean.TRUE.equals(template.get("isDefault")))
                .findFirst()
                .orElse(printTemplateList.get(0));
    }
}
