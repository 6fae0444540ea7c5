/* Stand-in for the sibling module's cadre-file domain service (not the real one); see
 * impl.CadreFileDomainServiceImpl. */
package kd.sihc.soebs.business.domain.cadrefile;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface CadreFileDomainService {

    Map<Long, Boolean> isValidCadre(List<Long> employeeIds);

    DynamicObject[] queryByPk(List<Long> cadreFileIds);
}
