/*
 * Reads dispatch data that the date-validation strategies compare against. The effective date of a
 * registration's dispatch is the latest actual effective date of its rows in the dispatch batches
 * (soecadm_dispbatch, entry dispbatchapprem); without one, the waiting-dispatch records
 * (soecadm_waitdisp) and then the registration's removal records (soecadm_apprem) are asked. The
 * primary-removal pair is only logged by its caller.
 */
package kd.sihc.soecadm.business.application.service.datevalidate;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.queryservice.AppRemRegQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Each public method reads the data afresh on every call through new query helpers, so the class
 * holds no state besides its logger.
 */
public class DispDateApplicationService {

    private static final Log logger = LogFactory.getLog(DispDateApplicationService.class);

    /**
     * 人员主任职免职的任免状态与待调配活动状态
     *
     * @param appRemPerId 任免人员ID
     * @return (免职任免状态, 待调配活动状态)，无免职信息时均为 null
     */
    public Pair<String, String> getDispPrimaryRemoval(Long appRemPerId) {
        // A missing removal returns the pair of nulls before the waiting-dispatch table is queried
        // at all.
        DynamicObject remInfo = ServiceFactory.getService(AppRemRegQueryService.class).getPerRemInfoWithOutStop(appRemPerId);
        if (Objects.isNull(remInfo)) {
            return Pair.of(null, null);
        }
        HRBaseServiceHelper waitDispHelper = new HRBaseServiceHelper("soecadm_waitdisp");
        DynamicObject[] waitDisps = waitDispHelper.query("id,appremid,activitystatus",
                new QFilter[]{new QFilter("appremid", QCP.equals, remInfo.getLong("id"))});
        // Only the first waiting-dispatch row found for the removal counts; with no row the
        // activity status is null while the removal status is still returned.
        String activityStatus = waitDisps.length > 0 ? waitDisps[0].getString("activitystatus") : null;
        return Pair.of(remInfo.getString("appremstatus"), activityStatus);
    }

    /**
     * 任免申请调配生效日期
     *
     * @param appRemRegId 任免申请ID
     * @return 生效日期；调配、待调配与免职信息上均无日期时为最早日期（不构成限制）
     */
    public Date getEffectDateByAppRemRegId(Long appRemRegId) {
        // 调配批次中该任免申请的实际生效日期
        HRBaseServiceHelper dispBatchHelper = new HRBaseServiceHelper("soecadm_dispbatch");
        // The filter matches a whole batch if any of its entry rows belongs to the registration,
        // so the loaded batches can also carry rows of other registrations.
        DynamicObject[] dispBatches = dispBatchHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("dispbatchapprem.appremregid", QCP.equals, appRemRegId)});
        List<Date> dispDates = Arrays.stream(dispBatches)
                .flatMap(dispBatch -> dispBatch.getDynamicObjectCollection("dispbatchapprem").stream())
                .filter(row -> row.getLong("appremregid") == appRemRegId)
                .map(row -> row.getDate("actuallyeffectdate"))
                .filter(Objects::nonNull).collect(Collectors.toList());
        // Rows dated 3 May and 10 May give 10 May; rows without an actual date are already gone,
        // and none left gives null and moves on to the waiting records.
        Date date = latest(dispDates.stream());
        if (Objects.nonNull(date)) {
            return date;
        }
        // 待调配上的实际或计划生效日期
        HRBaseServiceHelper waitDispHelper = new HRBaseServiceHelper("soecadm_waitdisp");
        DynamicObject[] waitDisps = waitDispHelper.query("id,actuallyeffectdate,planeffectdate",
                new QFilter[]{new QFilter("appremregid", QCP.equals, appRemRegId)});
        // Each waiting record gives its actual date or else its planned one, then the latest wins:
        // one with only a plan of 1 June and one actually dated 20 May give 1 June.
        date = latest(Arrays.stream(waitDisps).map(waitDisp -> Objects.nonNull(waitDisp.getDate("actuallyeffectdate"))
                ? waitDisp.getDate("actuallyeffectdate") : waitDisp.getDate("planeffectdate")));
        if (Objects.nonNull(date)) {
            return date;
        }
        // 任免申请中免职信息的生效日期
        DynamicObject[] remInfos = ServiceFactory.getService(AppRemRegQueryService.class).getRemInfos(appRemRegId);
        date = latest(Arrays.stream(remInfos).map(remInfo -> remInfo.getDate("effectdate")));
        if (Objects.nonNull(date)) {
            return date;
        }
        logger.warn("DispDateApplicationService.getEffectDateByAppRemRegId no effect date, appRemRegId {}", appRemRegId);
        // The epoch date rather than null, so callers comparing dates get a value earlier than any
        // real effective date.
        return new Date(0L);
    }

    /**
     * Nulls are skipped, and an empty or all-null stream gives null, which the caller takes as the
     * sign to try the next source.
     */
    private Date latest(Stream<Date> dates) {
        return dates.filter(Objects::nonNull).max(Comparator.naturalOrder()).orElse(null);
    }
}
