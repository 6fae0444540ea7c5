/*
 * Fetches prompt text by id through the hrcs IHRCSService getContentAndHtml call, logs the content
 * entry and returns it, or returns null when the returned map has no content key.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class PromptUtil {

    private static final Log LOG = LogFactory.getLog(PromptUtil.class);

    public static String getPromptById(Long promptId) {
        Map<String, Object> contentAndHtmlMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService", "getContentAndHtml", new Object[] { promptId });
        LOG.info("PromptUtil, contentAndHtmlMap : {}", contentAndHtmlMap.get("content"));
        return (String)contentAndHtmlMap.get("content");
    }
}
