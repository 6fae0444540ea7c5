/*
 * Implements the evaluation-applicant queries by delegating to one shared domain service instance.
 * Two methods add logic of their own: the empposorgrel lookup short-circuits for type "1", and the
 * empposorgrel-based search first resolves employee ids and then keeps one applicant per
 * appremper.
 */
package kd.sihc.soecadm.business.queryservice.demeval.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalPerDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.demeval.IDemEvalPerQueryService;

public class DemEvalPerQueryServiceImpl implements IDemEvalPerQueryService {
    private static final IDemEvalPerDomainService demEvalPerDomainService = new DemEvalPerDomainServiceImpl();

    @Override
    public List<DynamicObject> getDemEvalPerByIdList(List<Long> idList) {
        return demEvalPerDomainService.selectDemEvalPerByIdList(idList);
    }

    @Override
    public List<DynamicObject> getDemEvalPerByDemEvalIdList(List<Long> demEvalIdList) {
        return demEvalPerDomainService.selectDemEvalPerByDemEvalIdList(demEvalIdList);
    }

    @Override
    public DynamicObject getDemEvalPerByAppRemRegId(Long appremregId) {
        return demEvalPerDomainService.getDemEvalPerByAppRemRegId(appremregId);
    }

    @Override
    public Long getEmpposorgrelIdByAppRemPer(DynamicObject appRemPer) {
        // 内部
        return "1".equals(appRemPer.getString("type")) ? Long.valueOf(0L) : demEvalPerDomainService.getEmpposorgrelIdByAppRemPer(appRemPer);
    }

    @Override
    public List<DynamicObject> getDemEvalPerByEmpposorgrelAndAppRemPerIds(List<Long> empposorgrelIds, List<Long> appremPersonIds, boolean isNeedStopped) {
        // Loads only employee.id for each empposorgrel id, so applicants are then matched by
        // employee rather than by empposorgrel.
        DynamicObject[] hrpiEmpposorgrels = IEmpposorgrelWrapperService.getInstance().queryByIds("hrpi_empposorgrel", "employee.id", empposorgrelIds);
        List<Long> employeeIds = Arrays.stream(hrpiEmpposorgrels).map(hrpiEmpposorgrel -> hrpiEmpposorgrel.getLong("employee.id")).collect(Collectors.toList());
        List<DynamicObject> demEvalPers = demEvalPerDomainService.selectDemEvalPerByEmployeeAndAppRemPerIds(employeeIds, appremPersonIds, isNeedStopped);
        // Groups by appremper.id and keeps the entry with the later createtime; e.g. two rows for
        // appremper 5 created on day 1 and day 3 leave the day-3 row, and when the times are equal
        // the row met second wins. The map is a HashMap, so the order of the returned list is not
        // defined.
        return new ArrayList<>(demEvalPers.stream().collect(Collectors.toMap(
                demEvalPer -> demEvalPer.getLong("appremper.id"),
                demEvalPer -> demEvalPer,
                (perOne, perTwo) -> perOne.getDate("createtime").after(perTwo.getDate("createtime")) ? perOne : perTwo)).values());
    }
}
