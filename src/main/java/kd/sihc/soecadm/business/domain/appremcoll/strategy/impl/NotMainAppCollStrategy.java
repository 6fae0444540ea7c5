/*
 * Finishes appointment collection for inner-personnel appointments to a non-main or part-time
 * post. matchStrategy decides whether a collection record takes this path. finishAppRemColl then
 * handles each record on its own: it clears the affair's hang flag, refreshes its job info, stamps
 * execution count, effective date and dispatch batch from the collection record, saves it to
 * soecadm_araffair and updates the linked registration. The updated affairs come back as one flat
 * list in input order.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class NotMainAppCollStrategy implements AppRemCollFinishStrategy {
    public static final Log LOG = LogFactory.getLog(NotMainAppCollStrategy.class);
    /**
     * All three conditions must hold: the post is either not main or has the part-time post type,
     * the action is an appointment, and the person is inner. For example, a main post with the
     * part-time type id still matches, while a removal never matches here.
     */
    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        //兼职以及非主任职
        return (!mappingStrategyBO.isMainPost() || AppRemAffairsConstants.POSTYPE_PARTTIME_ID.equals(mappingStrategyBO.getPosTypeId()))&&
                AppRemTypeEnum.APPOINT.equals(mappingStrategyBO.getAppRemTypeEnum())
                && AppRemPersonType.INNER.equals(mappingStrategyBO.getAppRemPersonType());
    }

    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        // Each record yields a one-element list, so the result holds one affair per input record,
        // and an empty input gives an empty list.
        return appRemCollFinishBOList.stream()
                .map(this::finishAppRemCollHandle)
                .filter(CollectionUtils::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appAffair = appRemCollFinishBO.getAppRemAffairDO();
        // The flag is cleared before updateAppRemAffairsJobInfos is called, so that call runs on
        // the cleared value.
        appAffair.set("isapphang", "0");
        LOG.info("NotMainAppCollStrategy finishAppRemCollHandle appAffair billno:{}",appAffair.get("billno"));
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        appRemAffairsService.updateAppRemAffairsJobInfos(appAffair);
        appAffair.set("executenum", 1);
        appAffair.set("ba_effectdate", appRemCollDO.getDate("effectdate"));
        appAffair.set("ba_dispbatchnum", appRemCollDO.get("dispbatchnumber"));
        // The affair is saved only after every field is set. The registration is then read by the
        // collection's appremid and updated.
        CommonRepository.update(appAffair, "soecadm_araffair");
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        DynamicObject appRemInfo = appRemRegQueryService.getAppRemInfo(appRemCollDO.getLong("appremid"));
        AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);
        appRemRegService.updateAppRemValidWait(appRemInfo);
        return Collections.singletonList(appAffair);
    }
}
