/*
 * Completes appointment collection for inner, non-ACR, main-post, non-part-time appointments. A
 * missing appointment affair yields an empty result. With a removal that has a non-zero admin org,
 * the affair is either stopped and terminated, when the removal has no temporary position info, or
 * combined with the removal affair. Without such a removal, the appointment is handled alone:
 * cadre status and the reserve configuration decide whether one primary affair or separate
 * full-time and part-time removal affairs are created. Surviving paths save the affair, set the
 * appointment record to valid-wait, and return the created affairs followed by the affair.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.domain.config.AppConfigService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.external.PersonExternalService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class InnerMainAppCollStrategy implements AppRemCollFinishStrategy {
    public static final Log LOG = LogFactory.getLog(InnerMainAppCollStrategy.class);

    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        // The ACR flag must be false here, the reverse of InnerMainAcrAppCollStrategy, so the two
        // never match the same BO.
        return !mappingStrategyBO.isAcrPersonnel() && mappingStrategyBO.isMainPost()
                && mappingStrategyBO.getAppRemTypeEnum() == AppRemTypeEnum.APPOINT
                && mappingStrategyBO.getAppRemPersonType() == AppRemPersonType.INNER
                && !AppRemAffairsConstants.POSTYPE_PARTTIME_ID.equals(mappingStrategyBO.getPosTypeId());
    }

    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        // Per-BO lists are flattened. Empty lists from the early returns below are filtered out,
        // so those BOs add nothing to the result.
        return appRemCollFinishBOList.stream()
                .map(this::finishAppRemCollHandle)
                .filter(CollectionUtils::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {

        List<DynamicObject> appAffairList = new ArrayList<>(0);
        AppRemInfo removeInfo = appRemCollFinishBO.getRemoveInfo();
        AppRemInfo appointInfo = appRemCollFinishBO.getAppointInfo();
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appAffair = appRemCollFinishBO.getAppRemAffairDO();

        // A null affair yields an empty list, with no save and no valid-wait update.
        if (null == appAffair){
            LOG.info("InnerMainAppCollStrategy.finishAppRemCollHandle appAffair is null");
            return appAffairList;
        }

        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        //更新履历信息
        appRemAffairsService.updateAppRemAffairsJobInfos(appAffair);
        appAffair.set("isapphang", "0");

        DynamicObject primaryAppRemAffair = null;
        List<DynamicObject> fullRemAffairList = null;
        List<DynamicObject> partRemAffairList = null;

        // A removal counts only when removeInfo exists and its admin org is non-zero, the same
        // test that InnerMainAcrAppCollStrategy's mainNullCase negates.
        if (!Objects.isNull(removeInfo) && removeInfo.getAdminOrg() != 0L) {

            boolean existTempPositionInfo = appRemAffairsService.isExistTempPositionInfo(removeInfo.getAppRemId());

            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle isExistTempPositionInfo removeInfo.getAppRemId"
                            + "():{} existTempPositionInfo:{}",
                    removeInfo.getAppRemId(), existTempPositionInfo);

            // Without temporary position info, the appointment is stopped: VALID_STOP is set, the
            // affair is merged with the one found by its appremregid, and it is terminated. The
            // early return skips the save, the valid-wait update and adding appAffair to the
            // result.
            if (!existTempPositionInfo) {
                LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle tempPositionInfo is null "
                                + "appAffair billno:{} removeInfo.getAppRemId():{}",
                        appAffair.get("billno"), removeInfo.getAppRemId());
                appAffair.set("validstatus", AppRemValidStatusEnum.VALID_STOP.getKey());
                DynamicObject removeAffairs =
                        appRemAffairsService.getAppRemAffairsWithAppRemRegId(appAffair.getLong("appremregid"));
                appRemAffairsService.mergeAppRemAffairs(removeAffairs, appAffair);

                appRemAffairsService.terminateAppRemAffairs(new DynamicObject[]{appAffair});
                return appAffairList;
            }
            // Temporary position info exists, so the appointment is combined with the removal
            // affair, as in setAppAffair.
            setAppAffair(removeInfo, appointInfo, appRemCollDO, appAffair, appRemAffairsService);
        } else {
            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle removeInfo is null appAffair billno:{}",
                    appAffair.get("billno"));
            // A plain appointment here uses executenum 1, where the ACR strategy's fallback uses
            // 3.
            appAffair.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
            appAffair.set("executenum", 1);
            appAffair.set("ba_effectdate", appRemCollDO.getDate("effectdate"));
            appAffair.set("ba_dispbatchnum", appRemCollDO.get("dispbatchnumber"));

            boolean isCadre = PersonExternalService.isCadre(appAffair.getLong("bb_em_tid.id"));
            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle isCadre->{}", isCadre);
            Pair<Boolean, Boolean> pair = AppConfigService.getInstance().isReserve();
            LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle pair->{}", pair);
            // The left value of the reserve pair governs full-time jobs and the right governs
            // part-time jobs. A null value counts as false.
            boolean isRetainFullJob = Objects.nonNull(pair.getLeft()) && pair.getLeft();
            boolean isRetainPartJob = Objects.nonNull(pair.getRight()) && pair.getRight();

            // Example: a non-cadre with left false and right true gets only full-time removal
            // affairs. With both values true, only a primary affair is created. A cadre always
            // gets only a primary affair, whatever the configuration.
            if (isCadre) {
                primaryAppRemAffair = AppRemAffairRepository.createAppRemAffairForPrimary(appRemCollDO, appAffair);
            } else {

                if (isRetainFullJob) {
                    primaryAppRemAffair = AppRemAffairRepository.createAppRemAffairForPrimary(appRemCollDO, appAffair);
                } else {
                    //不保留全日制的工作，在全日制中新增履历信息
                    fullRemAffairList =
                            AppRemAffairRepository.createRemAffairs(appRemCollDO, appAffair, AppRemAffairsConstants.POSTYPE_FULLTIME_ID);
                }

                if (!isRetainPartJob) {
                    //不保留兼职，在兼职中新增履历信息
                    partRemAffairList =
                            AppRemAffairRepository.createRemAffairs(appRemCollDO, appAffair, AppRemAffairsConstants.POSTYPE_PARTTIME_ID);
                }
            }
        }

        // Saved only on the paths that did not return early above.
        CommonRepository.update(appAffair, "soecadm_araffair");

        DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(appointInfo.getAppRemId());
        ServiceFactory.getService(AppRemRegService.class).updateAppRemValidWait(appRemInfo);

        // Result order is the primary affair, then full-time affairs, then part-time affairs, with
        // the appointment affair last.
        if (primaryAppRemAffair != null)
            appAffairList.add(primaryAppRemAffair);
        if (fullRemAffairList != null)
            appAffairList.addAll(fullRemAffairList);
        if (partRemAffairList != null)
            appAffairList.addAll(partRemAffairList);
        appAffairList.add(appAffair);
        return appAffairList;
    }

    /**
     * Takes the first removal affair bill for the removal, so that array must not be empty. It
     * marks the affair ACTION_APPREM and passes 2 to appAffairHandle, where the ACR strategy
     * passes 1 or 3.
     */
    private void setAppAffair(AppRemInfo removeInfo, AppRemInfo appointInfo, DynamicObject appRemCollDO,
                              DynamicObject appAffair, AppRemAffairsService appRemAffairsService) {
        LOG.info("InnerMainAppCollStrategy finishAppRemCollHandle tempPositionInfo is not null appAffair billno"
                        + ":{}",
                appAffair.get("billno"));
        DynamicObject remAffair = appRemAffairsService.getRemAffairsBill(removeInfo.getAppRemId())[0];

        appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
        AppRemAffairRepository.appAffairHandle(appRemCollDO, appointInfo, remAffair, appAffair,
                2);
    }
}
