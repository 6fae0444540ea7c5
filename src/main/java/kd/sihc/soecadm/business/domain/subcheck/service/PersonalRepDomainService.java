/*
 * The activity-bill service of the sub-check node repver (entity soecadm_personalrep, the "personal report"
 * record). It takes the common sub-check behaviour of AbstractSubCheckDomainService for the
 * bills of its own entity: no bill generation, merged bills, and pending bills of a terminated
 * registration cancelled on stop. ActivityBillCommonServiceFactory lists it under that entity
 * number.
 */
package kd.sihc.soecadm.business.domain.subcheck.service;

/**
 * 免认定活动单据服务（soecadm_personalrep）
 */
public class PersonalRepDomainService extends AbstractSubCheckDomainService {

    @Override
    protected String getEntityNumber() {
        return "soecadm_personalrep";
    }
}
