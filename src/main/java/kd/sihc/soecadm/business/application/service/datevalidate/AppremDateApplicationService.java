/*
 * Reads the statuses and dates of a person's appointment/removal records (soecadm_apprem) and of
 * their registration (soecadm_appremreg) that the date-validation strategies compare against.
 * The "adverse" record is the person's newest main full-time removal that is not stopped; the
 * "main post" record is the newest main full-time appointment that is not stopped. Every lookup
 * goes through AppRemRegQueryService. A missing record gives null values (or a pair or triple of
 * nulls), except that getAdverseAppRemStatus always carries a date when its flag is false.
 */
package kd.sihc.soecadm.business.application.service.datevalidate;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class AppremDateApplicationService {

    private static final Log logger = LogFactory.getLog(AppremDateApplicationService.class);

    private AppRemRegQueryService getQueryService() {
        return ServiceFactory.getService(AppRemRegQueryService.class);
    }

    /**
     * 对向（免职）任免信息的任免状态
     *
     * @param appRemPerId 任免人员ID
     * @return 任免状态，无免职信息时为 null
     */
    public String getAdverseAppremStatus(Long appRemPerId) {
        DynamicObject remInfo = getQueryService().getPerRemInfoWithOutStop(appRemPerId);
        return Objects.isNull(remInfo) ? null : remInfo.getString("appremstatus");
    }

    /**
     * 对向（免职）任免信息的生效状态
     *
     * @param appRemPerId 任免人员ID
     * @return 生效状态，无免职信息时为 null
     */
    public String getAdverseAppremStatusByAppremperIdAndAppremregId(Long appRemPerId) {
        DynamicObject remInfo = getQueryService().getAdverseAppremStatusByAppremperIdAndAppremregId(appRemPerId);
        return Objects.isNull(remInfo) ? null : remInfo.getString("validstatus");
    }

    /**
     * 人员所有待生效免职信息的最大生效日期
     *
     * @param appRemPerId 任免人员ID
     * @return left 为 true 表示没有待生效的免职信息；为 false 时 right 为其中最大的生效日期
     */
    public Pair<Boolean, Date> getAdverseAppRemStatus(Long appRemPerId) {
        Date effectDate = getQueryService().getAllWaitWayAppremEffectDate(appRemPerId);
        logger.info("AppremDateApplicationService.getAdverseAppRemStatus.effectDate -> {}", effectDate);
        return Pair.of(Objects.isNull(effectDate), effectDate);
    }

    /**
     * 对向（免职）任免信息的任免状态、生效状态、事务类型
     *
     * @param appRemPerId 任免人员ID
     * @return (任免状态, 生效状态, 事务类型)
     */
    public Triple<String, String, String> getAdverseAppRemStatusAndAffairsType(Long appRemPerId) {
        DynamicObject remInfo = getQueryService().getPerRemInfoWithOutStop(appRemPerId);
        if (Objects.isNull(remInfo)) {
            return Triple.of(null, null, null);
        }
        return Triple.of(remInfo.getString("appremstatus"), remInfo.getString("validstatus"),
                remInfo.getString("affairstype"));
    }

    /**
     * 对向（免职）任免信息的生效日期
     *
     * @param appRemPerId 任免人员ID
     * @return 生效日期
     */
    public Date getAdverseAppremEffectDate(Long appRemPerId) {
        DynamicObject remInfo = getQueryService().getAdverseAppremStatusByAppremperIdAndAppremregId(appRemPerId);
        return Objects.isNull(remInfo) ? null : remInfo.getDate("effectdate");
    }

    /**
     * 任免信息上的任职关系ID（事务类型为 0 时为聘免关系ID）
     *
     * @param appRemId 任免信息ID
     * @return 关系ID，无任免信息时为 0
     */
    public Long getAppRemEmpPosOrgRelId(Long appRemId) {
        DynamicObject appRemInfo = getQueryService().getAppRemInfo(appRemId);
        return Objects.isNull(appRemInfo) ? Long.valueOf(0L) : Long.valueOf(appRemInfo.getLong("empposorgrelid"));
    }

    /**
     * 主岗任职信息的任免状态
     *
     * @param appRemPerId 任免人员ID
     * @return 任免状态
     */
    public String getMainPostAppremStatus(Long appRemPerId) {
        DynamicObject appInfo = getQueryService().getPerAemInfoWithOutStop(appRemPerId);
        return Objects.isNull(appInfo) ? null : appInfo.getString("appremstatus");
    }

    /**
     * 主岗任职信息的生效状态
     *
     * @param appRemPerId 任免人员ID
     * @return 生效状态
     */
    public String getMainPostAppremValidstatus(Long appRemPerId) {
        DynamicObject appInfo = getQueryService().getPerAemInfoWithOutStop(appRemPerId);
        return Objects.isNull(appInfo) ? null : appInfo.getString("validstatus");
    }

    /**
     * 主岗任职信息的生效日期
     *
     * @param appRemPerId 任免人员ID
     * @return 生效日期
     */
    public Date getAppremMainPostEffectDate(Long appRemPerId) {
        DynamicObject appInfo = getQueryService().getPerAemInfoWithOutStop(appRemPerId);
        return Objects.isNull(appInfo) ? null : appInfo.getDate("effectdate");
    }

    /**
     * 任免申请的调动状态与调动日期
     *
     * @param appRemRegId 任免申请ID
     * @return (调动状态, 实际调动日期)
     */
    public Pair<String, Date> getMoveInfo(Long appRemRegId) {
        DynamicObject appRemReg = getQueryService().getAppRemRegInfo4Acttrandate(appRemRegId);
        if (Objects.isNull(appRemReg)) {
            return Pair.of(null, null);
        }
        return Pair.of(appRemReg.getString("movestatus"), appRemReg.getDate("acttrandate"));
    }
}
