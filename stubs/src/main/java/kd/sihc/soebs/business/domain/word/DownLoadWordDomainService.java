/* Stand-in for the sibling module's Word generation service (not the real one); see
 * impl.DownLoadWordDomainServiceImpl. */
package kd.sihc.soebs.business.domain.word;

import java.util.List;
import java.util.Map;

import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;

import org.apache.commons.lang3.tuple.Pair;

public interface DownLoadWordDomainService {

    Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenario, long tplId);

    List<Map<String, Object>> downLoadFile(List<DownLoadWordBO> downLoadWordBOs);
}
