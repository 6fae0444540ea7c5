/*
 * Completes appointment collection for inner, ACR, main-post, non-part-time appointments. For each
 * BO it refreshes the appointment affair's job info. It then decides whether the appointment is
 * combined with an earlier removal (the ACTION_APPREM action) or handled as a plain appointment
 * (ACTION_APP). That choice depends on a pending hang bill for the employee and on the removal's
 * status and effect date. In every path the appointment affair is saved, the appointment record is
 * set to valid-wait, and the affair is returned after any affairs created on the way.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemInfo;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.constants.AppRemAffairsConstants;
import kd.sihc.soecadm.common.enums.AppRemPersonType;
import kd.sihc.soecadm.common.enums.appremreg.AppRemStatusEnum;
import kd.sihc.soecadm.common.enums.appremreg.AppRemTerminateTypeEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class InnerMainAcrAppCollStrategy implements AppRemCollFinishStrategy {
    public static final Log LOG = LogFactory.getLog(InnerMainAcrAppCollStrategy.class);

    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        // InnerMainAppCollStrategy differs from this rule only in requiring the ACR flag to be
        // false, so the two never match the same BO.
        return mappingStrategyBO.isAcrPersonnel() && mappingStrategyBO.isMainPost()
                && mappingStrategyBO.getAppRemTypeEnum() == AppRemTypeEnum.APPOINT
                && mappingStrategyBO.getAppRemPersonType() == AppRemPersonType.INNER
                && !AppRemAffairsConstants.POSTYPE_PARTTIME_ID.equals(mappingStrategyBO.getPosTypeId());
    }

    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        // Each BO is handled on its own, in list order. Empty per-BO lists are dropped and the
        // rest are flattened into one list.
        return appRemCollFinishBOList.stream()
                .map(this::finishAppRemCollHandle)
                .filter(CollectionUtils::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {

        AppRemInfo removeInfo = appRemCollFinishBO.getRemoveInfo();
        AppRemInfo appointInfo = appRemCollFinishBO.getAppointInfo();
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appAffair = appRemCollFinishBO.getAppRemAffairDO();

        //更新履历信息
        AppRemAffairsService appRemAffairsService = ServiceFactory.getService(AppRemAffairsService.class);
        // The affair's job info is refreshed first, so the fields set below and the later save act
        // on the updated affair.
        appRemAffairsService.updateAppRemAffairsJobInfos(appAffair);
        appAffair.set("isapphang", "0");
        appAffair.set("ba_dispbatchnum", appRemCollDO.get("dispbatchnumber"));
        appAffair.set("ba_effectdate", appRemCollDO.getDate("effectdate"));

        List<DynamicObject> appAffairs = new ArrayList<>(10);

        // A pending hang bill for the employee, when one exists, overrides removeInfo: it forces
        // the combined path and becomes the removal affair below.
        DynamicObject hangAffairsBillAndReturnToDeal = AppRemAffairRepository
                .isExistHangAffairsBillAndReturnToDeal(appRemCollDO.getLong("appremper.employee.id"));

        // Example: with no hang bill and a removeInfo whose admin org is 0, the removal is treated
        // as absent and the plain-appointment path is taken.
        boolean mainNullCase = Objects.isNull(hangAffairsBillAndReturnToDeal) && (Objects.isNull(removeInfo) ||
                removeInfo.getAdminOrg() == 0L);
        // True when there is no hang bill and the removal is still ongoing, is done but has an
        // empty valid status, or takes effect later than the appointment. Because of
        // short-circuiting, the effect dates are read only when neither status test holds, and
        // both dates must then be non-null.
        boolean mainRemNotYetValid = Objects.isNull(hangAffairsBillAndReturnToDeal) && (!Objects.isNull(removeInfo)) && (
                AppRemStatusEnum.APPREM_ONGOING.getKey().equals(removeInfo.getAppRemStatus()) ||
                        (AppRemStatusEnum.APPREM_DONE.getKey().equals(removeInfo.getAppRemStatus()) &&
                                HRObjectUtils.isEmpty(removeInfo.getAppRemValidStatus())) ||
                        removeInfo.getEffectDate().after(appointInfo.getEffectDate()));

        // Reached only when a hang bill exists, or when a removal with a non-zero admin org is
        // already done and valid and takes effect no later than the appointment.
        if (!mainNullCase && !mainRemNotYetValid) {
            appAffair.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            PositionInfo transPositionInfo = appRemCollFinishBO.getTransPositionInfo();
            // When the appointment carries a transfer position with a post pattern, the transfer
            // affair is used and 3 is passed to appAffairHandle. Otherwise the removal affair is
            // used and 1 is passed.
            if (!Objects.isNull(transPositionInfo) && !StringUtils.isEmpty(transPositionInfo.getPostPattern())) {

                LOG.info("InnerMainAcrAppCollStrategy finishAppRemCollHandle rem temp trans app appAffair billno:{}",
                        appAffair.get("billno"));

                DynamicObject[] transAffairs = appRemAffairsService.getTransAffairsBill(appointInfo.getAppRemRegId());

                // If no transfer affair is found, only the action is changed, and the affair is
                // still saved below.
                if (!ArrayUtils.isEmpty(transAffairs)) {
                    AppRemAffairRepository.appAffairHandle(appRemCollDO, appointInfo, transAffairs[0], appAffair,
                            3);
                }
            } else {
                LOG.info("InnerMainAcrAppCollStrategy finishAppRemCollHandle rem temp app appAffair billno:{}",
                        appAffair.get("billno"));

                DynamicObject remAffair;

                if (Objects.isNull(hangAffairsBillAndReturnToDeal)) {
                    // Without a hang bill, the failed mainNullCase test guarantees that removeInfo
                    // is non-null here. The first removal affair bill is taken, so that array must
                    // not be empty.
                    remAffair = appRemAffairsService.getRemAffairsBill(removeInfo.getAppRemId())[0];
                } else {
                    remAffair = hangAffairsBillAndReturnToDeal;
                }

                AppRemAffairRepository.appAffairHandle(appRemCollDO, appointInfo, remAffair, appAffair,
                        1);

                // Passing true and the removal affair's appremregid links the new affairs to the
                // removal's registration.
                List<DynamicObject> createAppRemAffairs = AppRemAffairRepository
                        .createAppRemAffairsHandle(appRemCollDO, appAffair, true, remAffair.getLong("appremregid"),
                                remAffair);

                if (CollectionUtils.isNotEmpty(createAppRemAffairs)) {
                    appAffairs.addAll(createAppRemAffairs);
                } else {
                    LOG.info("InnerMainAcrAppCollStrategy createAppRemAffairsHandle createAppRemAffairs is null");
                }
            }

        } else {

            LOG.info("InnerMainAcrAppCollStrategy finishAppRemCollHandle mainNullCase or mainRemNotYetValid is true "
                            + "appAffair billno:{}, mainNullCase:{}, mainRemNotYetValid:{}", appAffair.get("billno"),
                    mainNullCase, mainRemNotYetValid);

            if(Objects.nonNull(removeInfo)){
                LOG.info("InnerMainAcrAppCollStrategy finishAppRemCollHandle updateAppRemRegTermination  billno:{}, "
                                + "removeInfo.getAppRemId():{}, AppRemStatus:{}, ValidStatus:{}", appAffair.get
                        ("billno"), removeInfo.getAppRemId(), removeInfo.getAppRemStatus(), removeInfo
                        .getAppRemValidStatus());
            }
            // 终止调配占编
            boolean isTerminateReg = appRemCollDO.getBoolean("isterminatereg");
            // When the collection asks to terminate registration and a removal exists, the
            // removal's registration is ended as an automatic termination. Without a removal, the
            // check runs against the person's global id and this collection's registration id.
            if (isTerminateReg && Objects.nonNull(removeInfo)) {
                DynamicObject appRemRegInfo =
                        ServiceFactory.getService(AppRemRegQueryService.class).getAppRemRegInfo(removeInfo.getAppRemRegId());
                ServiceFactory.getService(AppRemRegApplicationService.class)
                        .updateAppRemRegTermination(appRemRegInfo, AppRemTerminateTypeEnum.TERMINATE_AUTOMATIC);
            } else if (isTerminateReg) {
                ServiceFactory.getService(AppRemRegService.class).checkExistFullTimeAppRemWithPersonId(
                        appAffair.getLong("bb_em_tid.globalperson.id"), appRemCollDO.getLong("appremregid"));
            }

            // Falls back to a plain appointment whenever the combined path does not apply.
            List<DynamicObject> createAppRemAffairs = setAppAffairAndCreateAppRemAffairs(appRemCollDO, appAffair);

            if (CollectionUtils.isNotEmpty(createAppRemAffairs)) {
                appAffairs.addAll(createAppRemAffairs);
            } else {
                LOG.info("InnerMainAcrAppCollStrategy setAppAffairAndCreateAppRemAffairs createAppRemAffairs is null");
            }
        }
        // Saved in every branch before the appointment record is moved to valid-wait.
        CommonRepository.update(appAffair, "soecadm_araffair");
        DynamicObject appRemInfo = ServiceFactory.getService(AppRemRegQueryService.class).getAppRemInfo(appointInfo.getAppRemId());
        ServiceFactory.getService(AppRemRegService.class).updateAppRemValidWait(appRemInfo);
        // The appointment affair always goes last, after any affairs created above.
        appAffairs.add(appAffair);
        return appAffairs;

    }

    /**
     * Marks the affair as a plain appointment with executenum 3 and copies the collection's effect
     * date and dispatch batch number. It then creates follow-up affairs with false and no removal
     * registration or affair.
     */
    private List<DynamicObject> setAppAffairAndCreateAppRemAffairs(DynamicObject appRemCollDO,
                                                                   DynamicObject appAffair) {
        appAffair.set("affaction", AppRemChgActionEnum.ACTION_APP.getChgActionId());
        appAffair.set("executenum", 3);
        appAffair.set("ba_effectdate", appRemCollDO.getDate("effectdate"));
        appAffair.set("ba_dispbatchnum", appRemCollDO.get("dispbatchnumber"));
        return AppRemAffairRepository.createAppRemAffairsHandle(appRemCollDO, appAffair, false, null, null);
    }
}
