/*
 * Ends the democratic-evaluation person records tied to application-removal registrations, and
 * fills in an activity bill's isacrpersonnel flag. Every read and write goes through the shared
 * domain and query services held in the static fields. In stop, records are looked up by
 * registration ids, marked with activitystatus "2", saved, and then the same list goes on to the
 * evaluation domain service. The entity key and merge flag tell the inherited base class which
 * bills this service handles.
 */
package kd.sihc.soecadm.business.application.service.demeval.impl;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.demeval.IDemEvalPerApplicationService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalPerDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalDomainServiceImpl;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalPerDomainServiceImpl;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;

public class DemEvalPerApplicationServiceImpl extends AbstractActivityBillCommonService implements IDemEvalPerApplicationService {

    /**
     * Static, so one instance of each service is created when the class loads and shared by every
     * instance of this class.
     */
    private static final IDemEvalPerDomainService demEvalPerDomainService=new DemEvalPerDomainServiceImpl();

    private static final IDemEvalDomainService demEvalDomainService= new DemEvalDomainServiceImpl();

    private static final AppRemRegQueryService appRemRegQueryService= ServiceFactory.getService(AppRemRegQueryService.class);

    @Override
    public void updateDemEvalPer(List<DynamicObject> demEvalPerList) {

        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);
    }

    public void stop(List<Long> appRemRegIdList) {

        // An empty result ends the call below, so nothing is saved and nothing is passed on.
        List<DynamicObject> demEvalPerList=demEvalPerDomainService.selectDemEvalPerByAppRemRegIdList(appRemRegIdList);

        if(CollectionUtils.isEmpty(demEvalPerList)){
            return;
        }

        demEvalPerList.forEach(demEvalPer->demEvalPer.set("activitystatus","2"));

        // Saving comes first, so stopAppRemRegHandle receives records that already carry the new
        // status.
        demEvalPerDomainService.updateDemEvalPer(demEvalPerList);

        demEvalDomainService.stopAppRemRegHandle(demEvalPerList);
    }

    protected void generateBill(DynamicObject activityBillDyn) {
        // If the registration has no person record (null), the bill keeps whatever isacrpersonnel
        // value it had.
        long appRemRegId = activityBillDyn.getLong("appremregid");
        DynamicObject appRemRegAcrPer = appRemRegQueryService.getAppRemRegAcrPer(appRemRegId);
        if (!Objects.isNull(appRemRegAcrPer)){
            activityBillDyn.set("isacrpersonnel",appRemRegAcrPer.get("isacrpersonnel"));
        }
    }

    protected boolean isMerge() {
        // Answers true, where the dispatch activity service answers false.
        return true;
    }

    @Override
    protected String getEntityNumber() {
        return "soecadm_demevalper";
    }
}
