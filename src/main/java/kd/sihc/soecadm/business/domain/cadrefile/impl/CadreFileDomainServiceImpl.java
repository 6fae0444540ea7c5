/*
 * Looks up a person's cadre file data through CommonRepository using current-version filters. It
 * also decides whether a person is still a cadre from the end date on their employee cadre record.
 */
package kd.sihc.soecadm.business.domain.cadrefile.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.sihc.soecadm.business.domain.cadrefile.ICadreFileDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

public class CadreFileDomainServiceImpl implements ICadreFileDomainService {
    @Override
    public List<DynamicObject> selectCadFileNonTsPropByPersonId(Long personId) {
        QFilter qFilter = new QFilter("person", "=",
                personId).and(
                "iscurrentversion", "=", "1");
        return CommonRepository.selectByFilter(qFilter.toArray(),
                "soecs_cafilenontsprop");
    }

    @Override
    public List<DynamicObject> selectCadreFileByPersonId(Long personId) {
        // The personId is matched against the employee field here, and only rows whose version,
        // data status and business status flags are all "1" come back.
        QFilter qFilter = new QFilter("employee", "=",
                personId).and(
                "iscurrentversion", "=", "1").and(
                "datastatus", "=", "1").and(
                "businessstatus", "=", "1");
        return CommonRepository.selectByFilter(qFilter.toArray(),
                "soebs_cadrefile");
    }

    @Override
    public Boolean isCadre(Long personId) {
        QFilter qFilter = new QFilter("person", "=", personId).and(
                "iscurrentversion", "=", "true");
        List<DynamicObject> cadreList = CommonRepository.selectByFilter(qFilter.toArray(),
                "hrpi_empcadre");
        if (CollectionUtils.isEmpty(cadreList)) {
            return Boolean.FALSE;
        }
        // Only the first returned record counts; the person is a cadre when its end date lies
        // after the current time, so an end date of tomorrow gives true.
        Date endDate = (Date) cadreList.get(0).get("enddate");
        return endDate.after(new Date());
    }
}
