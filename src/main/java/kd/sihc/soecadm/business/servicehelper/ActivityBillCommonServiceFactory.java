/*
 * Maps the entity number of an activity bill to the service that handles that activity's bills
 * (a subclass of the SDK's AbstractActivityBillCommonService), and lists all of them so that a
 * terminated registration can end the tasks of every activity. Each entry mirrors the entity
 * number the class itself returns from getEntityNumber; the instances come from ServiceFactory,
 * so they are the same objects other callers get. The motion (soecadm_motion) and democratic
 * recommendation (soecadm_demrec) activities have no service of their own in this module: their
 * bills are filled from the pre-lists by PreDomainService, so they get the common activity
 * behaviour of AbstractSubCheckDomainService (no bill generation, merge, pending rows cancelled
 * on stop). The four sub-check nodes (soecadm_reviewfile, soecadm_complaintrep,
 * soecadm_personalrep, soecadm_solicitsup) have one small subclass each of that base class.
 * AppRemCollDomainServiceImpl also extends the SDK's base class but names no entity, so it
 * serves no activity and is not listed. An unknown entity number gives null.
 */
package kd.sihc.soecadm.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;
import kd.sihc.soecadm.business.application.service.demeval.impl.DemEvalPerApplicationServiceImpl;
import kd.sihc.soecadm.business.application.service.disp.DispActivityBillApplicationService;
import kd.sihc.soecadm.business.domain.announce.service.AnnounceDomainService;
import kd.sihc.soecadm.business.domain.convo.impl.ConvoDomainService;
import kd.sihc.soecadm.business.domain.intconvo.service.IntConvoDomainService;
import kd.sihc.soecadm.business.domain.investireport.service.InvRecordDomainService;
import kd.sihc.soecadm.business.domain.publication.impl.PubPerDomainService;
import kd.sihc.soecadm.business.domain.subcheck.service.AbstractSubCheckDomainService;
import kd.sihc.soecadm.business.domain.subcheck.service.ComplaintRepDomainService;
import kd.sihc.soecadm.business.domain.subcheck.service.PersonalRepDomainService;
import kd.sihc.soecadm.business.domain.subcheck.service.ReviewFileDomainService;
import kd.sihc.soecadm.business.domain.subcheck.service.SolicitSupDomainService;

/**
 * 活动单据公共服务工厂
 */
public class ActivityBillCommonServiceFactory {

    /**
     * 活动实体标识 -> 活动单据服务
     */
    private static final Map<String, Supplier<AbstractActivityBillCommonService>> SERVICE_MAP;

    /**
     * 无专属服务的活动单据服务实例，按实体标识缓存
     */
    private static final Map<String, AbstractActivityBillCommonService> PLAIN_SERVICE_MAP = new ConcurrentHashMap<>(4);

    static {
        Map<String, Supplier<AbstractActivityBillCommonService>> serviceMap = new LinkedHashMap<>(16);
        // 调配
        serviceMap.put("soecadm_waitdisp", () -> ServiceFactory.getService(DispActivityBillApplicationService.class));
        // 民主测评
        serviceMap.put("soecadm_demevalper", () -> ServiceFactory.getService(DemEvalPerApplicationServiceImpl.class));
        // 考察
        serviceMap.put("soecadm_invrecord", () -> ServiceFactory.getService(InvRecordDomainService.class));
        // 谈话
        serviceMap.put("soecadm_convo", () -> ServiceFactory.getService(ConvoDomainService.class));
        // 任职谈话
        serviceMap.put("soecadm_intconvo", () -> ServiceFactory.getService(IntConvoDomainService.class));
        // 公示
        serviceMap.put("soecadm_announce", () -> ServiceFactory.getService(AnnounceDomainService.class));
        // 任前公示人员
        serviceMap.put("soecadm_pubper", () -> ServiceFactory.getService(PubPerDomainService.class));
        // 动议
        serviceMap.put("soecadm_motion", () -> plainService("soecadm_motion"));
        // 民主推荐
        serviceMap.put("soecadm_demrec", () -> plainService("soecadm_demrec"));
        // 免认定子流程（arcver、comver、repver、solver）
        serviceMap.put("soecadm_reviewfile", () -> ServiceFactory.getService(ReviewFileDomainService.class));
        serviceMap.put("soecadm_complaintrep", () -> ServiceFactory.getService(ComplaintRepDomainService.class));
        serviceMap.put("soecadm_personalrep", () -> ServiceFactory.getService(PersonalRepDomainService.class));
        serviceMap.put("soecadm_solicitsup", () -> ServiceFactory.getService(SolicitSupDomainService.class));
        SERVICE_MAP = Collections.unmodifiableMap(serviceMap);
    }

    private ActivityBillCommonServiceFactory() {
    }

    /**
     * 根据活动实体标识获取活动单据服务
     *
     * @param entityNumber 活动实体标识
     * @return 活动单据服务，未注册的实体为 null
     */
    public static AbstractActivityBillCommonService getService(String entityNumber) {
        Supplier<AbstractActivityBillCommonService> supplier = SERVICE_MAP.get(entityNumber);
        return supplier == null ? null : supplier.get();
    }

    /**
     * 获取全部活动单据服务
     *
     * @return 活动单据服务集合
     */
    public static List<AbstractActivityBillCommonService> getAllService() {
        List<AbstractActivityBillCommonService> services = new ArrayList<>(SERVICE_MAP.size());
        SERVICE_MAP.values().forEach(supplier -> services.add(supplier.get()));
        return services;
    }

    private static AbstractActivityBillCommonService plainService(String entityNumber) {
        return PLAIN_SERVICE_MAP.computeIfAbsent(entityNumber, PlainActivityBillService::new);
    }

    /**
     * 无专属逻辑的活动单据服务：不生成活动表单，合并处理，中止时取消待办
     */
    private static final class PlainActivityBillService extends AbstractSubCheckDomainService {

        private final String entityNumber;

        private PlainActivityBillService(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        @Override
        protected String getEntityNumber() {
            return entityNumber;
        }
    }
}
