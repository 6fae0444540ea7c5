/*
 * Finishes appointment collection for removals: matchStrategy takes every record whose action is
 * REMOVE, whatever its post. For each record the affair gets the before-side effective date and
 * dispatch batch, its job info is refreshed, and one of three branches picks the change action and
 * hang flag. The affair is then saved to soecadm_araffair and the linked registration, read by the
 * collection's appremid, is updated. Affairs come back as one flat list in input order.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.business.domain.appremcoll.bo.AppRemCollFinishBO;
import kd.sihc.soecadm.business.domain.appremcoll.bo.PositionInfo;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.AppRemCollFinishStrategy;
import kd.sihc.soecadm.business.domain.appremcoll.strategy.MappingStrategyBO;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.repository.appremaffair.AppRemAffairRepository;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class RemCollStrategy implements AppRemCollFinishStrategy {
    public static final Log LOG = LogFactory.getLog(RemCollStrategy.class);
    @Override
    public boolean matchStrategy(MappingStrategyBO mappingStrategyBO) {
        return AppRemTypeEnum.REMOVE.equals(mappingStrategyBO.getAppRemTypeEnum());
    }

    @Override
    public List<DynamicObject> finishAppRemColl(List<AppRemCollFinishBO> appRemCollFinishBOList) {
        return appRemCollFinishBOList.stream()
                .map(this::finishAppRemCollHandle)
                .filter(CollectionUtils::isNotEmpty)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private List<DynamicObject> finishAppRemCollHandle(AppRemCollFinishBO appRemCollFinishBO) {
        PositionInfo tempPositionInfo = appRemCollFinishBO.getTempPositionInfo();
        DynamicObject appRemCollDO = appRemCollFinishBO.getDyObj();
        DynamicObject appRemAffairDO = appRemCollFinishBO.getAppRemAffairDO();
        //前兼信息
        appRemAffairDO.set("bb_effectdate", appRemCollDO.get("effectdate"));
        appRemAffairDO.set("bb_dispbatchnum", appRemCollDO.get("dispbatchnumber"));
        // isapphang is reset to "0" before updateAppRemAffairsJobInfos runs, and the hang branch
        // below sets it to "1" only afterwards, so the job-info update always runs with "0".
        appRemAffairDO.set("isapphang", "0");
        appRemAffairDO.set("ba_dispbatchnum", appRemCollDO.get("dispbatchnumber"));

        //更新任免状态等任职信息
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        appRemAffairsService.updateAppRemAffairsJobInfos(appRemAffairDO);
        AppRemRegQueryService appRemRegQueryService = ServiceFactory.getService(AppRemRegQueryService.class);
        // The registration is read before the branches because the main-post branch checks its
        // depemp.isprimary and the update at the end reuses it.
        DynamicObject appRemInfo = appRemRegQueryService.getAppRemInfo(appRemCollDO.getLong("appremid"));

        //处理挂职数据
        if(!Objects.isNull(tempPositionInfo) && (0!=tempPositionInfo.getAdminOrg())){
            appRemAffairDO.set("isapphang", "1");
            appRemAffairDO.set("ba_cadrecategory", appRemCollDO.get("tcadrecategory.id"));
            LOG.info("RemCollStrategy finishAppRemCollHandle tempPositionInfo is not null appAffair billno:{}",appRemAffairDO.get("billno"));
            appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            appRemAffairDO.set("executenum", 1);
            AppRemAffairRepository.remAffairHandle(appRemCollDO, tempPositionInfo, appRemAffairDO);
        }else if("1".equals(appRemCollDO.getString("ismainpost")) && appRemInfo.getBoolean("depemp.isprimary")){
            //后兼任仍为主任职，不产生事务名称会空
            LOG.info("RemCollStrategy finishAppRemCollHandle tempPositionInfo is null ismainpost is true appAffair billno:{}",appRemAffairDO.get("billno"));
            // This branch is reached when ismainpost is the string "1" and the registration's
            // depemp.isprimary is true. The string test runs first, so depemp.isprimary is read
            // only for main posts.
            appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_APPREM.getChgActionId());
            appRemAffairDO.set("executenum", 1);
        }else {
            LOG.info("RemCollStrategy finishAppRemCollHandle tempPositionInfo is null appAffair billno:{}",appRemAffairDO.get("billno"));
            // Every other case, including a main post whose registration is not primary, is
            // recorded as a plain removal with ACTION_REM. executenum is 1 in all three branches.
            appRemAffairDO.set("affaction", AppRemChgActionEnum.ACTION_REM.getChgActionId());
            appRemAffairDO.set("executenum", 1);
        }
        CommonRepository.update(appRemAffairDO, "soecadm_araffair");
        AppRemRegService appRemRegService = ServiceFactory.getService(AppRemRegService.class);
        appRemRegService.updateAppRemValidWait(appRemInfo);
        return Collections.singletonList(appRemAffairDO);
    }
}
