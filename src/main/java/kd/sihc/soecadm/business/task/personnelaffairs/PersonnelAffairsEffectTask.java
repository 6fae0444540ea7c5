/*
 * Runs as a scheduled task that makes pending appointment and removal personnel changes take
 * effect. It loads the bills whose valid status is waiting and whose sync result is not in
 * progress, then sorts each bill by its change action. Bills carrying one of the three
 * separate-line actions go to AppRemSeparateAffairsService. All others go to
 * AppRemAffairsService's integrated path. The two groups are handled one after the other in the
 * same run, and each bill is handed to exactly one of the two services.
 */
package kd.sihc.soecadm.business.task.personnelaffairs;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemAffairsService;
import kd.sihc.soecadm.business.domain.personnelaffairs.AppRemSeparateAffairsService;
import kd.sihc.soecadm.common.enums.appremreg.AppRemValidStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AffairsSyncStatusEnum;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemChgActionEnum;
import kd.sihc.soecadm.common.utils.DateUtils;

/**
 * 人事业务生效（人事业务异动）
 * */
public class PersonnelAffairsEffectTask extends AbstractTask {

    private final static Log LOG = LogFactory.getLog(PersonnelAffairsEffectTask.class);

    @Override
    public void execute(RequestContext context, Map<String, Object> param) throws KDException {
        LOG.info("PersonnelAffairsEffectTask start: {}", DateUtils.now());
        AppRemAffairsService appRemAffairsService = new AppRemAffairsService();
        AppRemSeparateAffairsService appRemSeparateAffairsService = new AppRemSeparateAffairsService();
        //生效状态待生效及结果不为生效中的
        QFilter appRemStatusFilter = new QFilter("validstatus", "=", AppRemValidStatusEnum.VALID_WAIT.getKey());
        // Bills already being synced are left out, so a run that starts while an earlier sync is
        // still going does not pick up the same bill a second time.
        QFilter effectStatusFilter = new QFilter("affresult", "!=", AffairsSyncStatusEnum.SYNING.getNumber());
        QFilter[] qFilters = {appRemStatusFilter,effectStatusFilter};
        DynamicObjectCollection needAffairsBill = appRemAffairsService.getNeedAffairsEffectBills(qFilters,true);
        //按分线模式与一体化模式拆分异动信息
        DynamicObjectCollection separateAffairsBills = new DynamicObjectCollection();
        DynamicObjectCollection integrationAffairsBills = new DynamicObjectCollection();
        // Every loaded bill lands in exactly one of the two lists, and both lists are passed on
        // even when they are empty.
        for (DynamicObject affairBill : needAffairsBill) {
            if (isSeparateScheme(affairBill)) {
                separateAffairsBills.add(affairBill);
            } else {
                integrationAffairsBills.add(affairBill);
            }
        }
        //分线模式人事业务生效
        appRemSeparateAffairsService.separateSchemeAffairsEffect(separateAffairsBills);
        //一体化模式人事业务生效
        appRemAffairsService.deleteBillAffairsEffectAndExecute(integrationAffairsBills);
        LOG.info("PersonnelAffairsEffectTask end: {}", DateUtils.now());
    }

    /**
     * 是否属于分线方案异动（任职分线、任免分线、免职分线）
     */
    private boolean isSeparateScheme(DynamicObject appRemAffair) {
        // An empty or null bill is treated as not separate, so it ends up in the integrated list.
        if (HRObjectUtils.isEmpty(appRemAffair)) {
            return false;
        }
        // The bill's "affaction.id" is matched against three separate-line action ids. For
        // example, a bill whose action id equals ACTION_REM_SEPARATE's id returns true, while any
        // other id returns false and goes down the integrated path.
        return AppRemChgActionEnum.ACTION_APP_SEPARATE.getChgActionId() == appRemAffair.getLong("affaction.id")
                || AppRemChgActionEnum.ACTION_APPREM_SEPARATE.getChgActionId() == appRemAffair.getLong("affaction.id")
                || AppRemChgActionEnum.ACTION_REM_SEPARATE.getChgActionId() == appRemAffair.getLong("affaction.id");
    }
}
