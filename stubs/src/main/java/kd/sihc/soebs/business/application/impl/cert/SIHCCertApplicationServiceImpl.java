/* Stand-in for the sibling module's certificate (licence) check service (not the real one). It stands for
 * the licence server, which cannot be had here, so it always refuses: the answer is a failure naming the
 * checked person ids. No row, setting or date lets it pass. Each check is written to the host log. */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;
import java.util.stream.Collectors;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import standin.HostLog;

public class SIHCCertApplicationServiceImpl {

    public SIHCCertApplicationServiceImpl() {
    }

    public CertResDTO<String> verifyCertByPid(String bizAppId, String bizObjId, List<Long> personIds, String optName) {
        String ids = personIds == null ? "" : personIds.stream().map(String::valueOf).collect(Collectors.joining(","));
        CertResDTO<String> result = new CertResDTO<>(Boolean.FALSE, "No licence is available for these persons.", ids);
        HostLog.add("soebs.cert.verify", bizAppId, bizObjId, personIds, optName, false);
        return result;
    }
}
