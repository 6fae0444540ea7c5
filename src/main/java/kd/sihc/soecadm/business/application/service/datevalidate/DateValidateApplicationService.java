/*
 * Derives dates used in date checks from an employee's position-organization relation records.
 * Most methods fetch these records as maps through IEmpposorgrelWrapperService and reduce them to
 * one date. That date is the primary relation's start date, the earliest or latest start date, the
 * start date of a record holding a given position or job, or the latest end date among records
 * matching company, admin org and post. POST_MAP turns the post type code in a Pair into the map
 * key that holds the post id. getDynamicObjectId reads that id from either a DynamicObject or a
 * Long value. getAppRemPosRelStartDate instead loads a hrpi_appointremoverel record and returns
 * its appointdate.
 */
package kd.sihc.soecadm.business.application.service.datevalidate;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.infrastructure.client.IAppointRemoveRelWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.infrastructure.utils.TimelineEndDateTool;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class DateValidateApplicationService {

    private static final Log logger = LogFactory.getLog(DateValidateApplicationService.class);

    /**
     * Type code "1" selects position_id and "2" selects job_id; any other code yields null.
     */
    private static final Map<String, String> POST_MAP;

    static {
        Map<String, String> postMap = new ConcurrentHashMap<>(16);
        postMap.put("1", "position_id");
        postMap.put("2", "job_id");
        POST_MAP = Collections.unmodifiableMap(postMap);
    }

    public Date getPrimaryEmpposorgrelDate(Long employeeId) {
        Map<String, Object> employee = IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpposorgrel(employeeId);
        // Returns null, with a warning, when the primary relation map is empty or has no
        // startdate.
        if (!employee.isEmpty() && employee.containsKey("startdate")) {
            return (Date) employee.get("startdate");
        }
        logger.warn("getPrimaryEmpposorgrelDate is empty employeeId{}", employeeId);
        return null;
    }

    public Date getAllListEmpPosOrgRelStartDate(Long employeeId) {
        List<Map<String, Object>> empPosOrgRelList = IEmpposorgrelWrapperService.getInstance().queryAllEmpposorgrel(employeeId);
        // A null or empty result is replaced by an empty list, so the min below yields null
        // instead of failing.
        if (CollectionUtils.isEmpty(empPosOrgRelList)) {
            empPosOrgRelList = Lists.newArrayListWithCapacity(0);
        }
        // Returns the smallest startdate across all relation records; with two records, the one
        // that starts earlier wins.
        return (Date) empPosOrgRelList.stream().min(Comparator.comparing(o -> (Date) o.get("startdate"))).map(o -> o.get("startdate")).orElse(null);
    }

    public Pair<Boolean, Date> getAllSameListEmpposorgrels(Long employeeId, Long companyId, Long adminOrgId, Pair<String, Long> postPair) {
        List<Map<String, Object>> listEmpposorgrels = IEmpposorgrelWrapperService.getInstance().queryAllEmpposorgrel(employeeId);
        // Keeps only records whose enddate differs from TimelineEndDateTool's maximum date. A
        // record counts only when all four predicates hold.
        Predicate<Map<String, Object>> businessStatusPre = empposorgrel1 -> !TimelineEndDateTool.getMaxDate().equals(empposorgrel1.get("enddate"));
        Predicate<Map<String, Object>> companyPre = empposorgrel1 -> getDynamicObjectId(empposorgrel1, "company_id").equals(companyId);
        Predicate<Map<String, Object>> adminorgPre = empposorgrel1 -> getDynamicObjectId(empposorgrel1, "adminorg_id").equals(adminOrgId);
        Predicate<Map<String, Object>> postPre = empposorgrel1 -> getDynamicObjectId(empposorgrel1, POST_MAP.get(postPair.getLeft())).equals(postPair.getRight());
        if (listEmpposorgrels != null && listEmpposorgrels.size() != 0) {
            for (Map<String, Object> empposorgrel : listEmpposorgrels) {
                // On the first record that passes every predicate, the method returns true with
                // the latest enddate among all matching records. If no record matches, it returns
                // false with a null date.
                boolean test = businessStatusPre.and(companyPre).and(adminorgPre).and(postPre).test(empposorgrel);
                if (test) {
                    Optional<Map<String, Object>> enddate = listEmpposorgrels.stream().filter(businessStatusPre.and(companyPre).and(adminorgPre).and(postPre)).max(Comparator.comparing(o -> (Date) o.get("enddate")));
                    if (enddate.isPresent()) {
                        return Pair.of(true, (Date) enddate.get().get("enddate"));
                    }
                }
            }
            return Pair.of(false, null);
        } else {
            return Pair.of(false, null);
        }
    }

    public Date getAllPositionAndJobLatestDate(Long employeeId) {
        List<Map<String, Object>> listEmpposorgrels = IEmpposorgrelWrapperService.getInstance().queryAllFullPosEmpposorgrel(employeeId);
        Optional<Map<String, Object>> latestMapOptional = listEmpposorgrels
                .stream()
                .max(Comparator.comparing(o -> (Date) o.get("startdate")));
        if (latestMapOptional.isPresent()) {
            Map<String, Object> latestMap = latestMapOptional.get();
            return (Date) latestMap.get("startdate");
        }
        return null;
    }

    /**
     * Yields 0L when the key is absent, its value is null, or the value is neither a DynamicObject
     * nor a Long. A DynamicObject gives its id field.
     */
    private Long getDynamicObjectId(Map<String, Object> empposorgrel, String param) {
        if (!empposorgrel.containsKey(param) || Objects.isNull(empposorgrel.get(param))) {
            return 0L;
        } else {
            Object paramObj = empposorgrel.get(param);
            // the value is either a DynamicObject or a raw id
            if (paramObj instanceof DynamicObject) {
                DynamicObject obj = (DynamicObject) empposorgrel.get(param);
                return obj.getLong("id");
            }
            if (paramObj instanceof Long) {
                return (Long) paramObj;
            }
        }
        return 0L;
    }

    public Date getAllPositionOrJObStartDate(Long employeeId, Pair<String, Long> postPair) {
        List<Map<String, Object>> listEmpposorgrels = IEmpposorgrelWrapperService.getInstance().queryAllEmpposorgrel(employeeId);
        Optional<Map<String, Object>> postId = listEmpposorgrels
                .stream()
                .filter(o -> getDynamicObjectId(o, POST_MAP.get(postPair.getLeft())).equals(postPair.getRight()))
                .findFirst();
        if (postId.isPresent()) {
            logger.info("exist stdPosition, position or job, id is {}", postId);
            return (Date) postId.get().get("startdate");
        }
        logger.info("not exist exist stdPosition, position or job");
        return null;
    }

    public Date getAppRemPosRelStartDate(Long appRemRelId) {
        DynamicObject appRemRel = IAppointRemoveRelWrapperService.getInstance().loadSingle("hrpi_appointremoverel", appRemRelId);
        return Objects.isNull(appRemRel) ? null : appRemRel.getDate("appointdate");
    }
}
