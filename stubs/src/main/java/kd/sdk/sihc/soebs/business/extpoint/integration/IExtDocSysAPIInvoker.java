/* Stand-in for the SDK's document-system integration extension point (not the real one): an
 * invoker receives the parameter maps pushed to the document/OA system and may answer with result
 * maps; afterInvoke runs after the push. */
package kd.sdk.sihc.soebs.business.extpoint.integration;

import java.util.List;
import java.util.Map;

public interface IExtDocSysAPIInvoker {

    List<Map<String, Object>> invoke(List<Map<String, Object>> params);

    void afterInvoke(List<Map<String, Object>> params);
}
