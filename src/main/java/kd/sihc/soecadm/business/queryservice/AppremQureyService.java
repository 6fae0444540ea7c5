/*
 * Reads appointment and removal records of the soecadm_apprem entity through one shared helper.
 * Most methods filter by record ids or by the appremregid link and return only the fields named in
 * their select string, while getInWayPositionOrJob combines status filters and returns position or
 * job ids.
 */
package kd.sihc.soecadm.business.queryservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppremQureyService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_apprem");

    public DynamicObject[] getAppremByIds(List<Long> ids, String prop) {
        // The caller chooses the fields through prop, a comma-separated select string passed
        // straight to the helper.
        return hrBaseServiceHelper.queryOriginalArray(prop, new QFilter("id", "in", ids).toArray());
    }

    public DynamicObject[] getAppremInfo4Disp(List<Long> ids) {
        QFilter qFilter = new QFilter("id", "in", ids);
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Returns id and effectdate only for rows with ismainpost "1" and appremtype "2" among the
     * given register ids.
     */
    public DynamicObject[] getAppremEffectDate4Disp(List<Long> remregIds) {
        QFilter qFilter = new QFilter("appremregid", "in", remregIds)
                .and("ismainpost", "=", "1")
                .and("appremtype", "=", "2");
        return hrBaseServiceHelper.query("id,effectdate", qFilter.toArray());
    }

    public List<Long> getInWayPositionOrJob(Long appremper, String postpattern) {
        // 在途
        QFilter qFilter = new QFilter("appremper", "=", appremper);
        QFilter notSubmit = new QFilter("appremstatus", "=", "B");
        QFilter onValid = new QFilter("appremstatus", "=", "C").and("validstatus", "=", "A");
        QFilter patternf = new QFilter("postpattern", "=", postpattern);
        // Matches this person and pattern where the status is "B", or where the status is "C"
        // together with validstatus "A".
        DynamicObject[] query = hrBaseServiceHelper.query("id,job,position", qFilter.and(notSubmit.or(onValid)).and(patternf).toArray());
        // Pattern "1" yields position ids and "2" yields job ids; any other value still runs the
        // query but returns an empty list.
        if ("1".equals(postpattern)) {
            return Arrays.stream(query).map(obj -> obj.getLong("position.id")).collect(Collectors.toList());
        } else if ("2".equals(postpattern)) {
            return Arrays.stream(query).map(obj -> obj.getLong("job.id")).collect(Collectors.toList());
        }
        return Lists.newArrayListWithCapacity(0);
    }

    public DynamicObject[] getAppremEffectInfo(List<Long> ids) {
        return hrBaseServiceHelper.query("id,effectdate,appremregid,cadrecategory", new QFilter("id", "in", ids).toArray());
    }

    public DynamicObject[] getAppRemIdsByAppremRegId(List<Long> appRemRegIds) {
        QFilter qFilter = new QFilter("appremregid", "in", appRemRegIds);
        return hrBaseServiceHelper.query("billno",qFilter.toArray());
    }

    public DynamicObject getAppointtypeByAppremId(Long appremId) {
        // Looks up a single record by its primary key and loads only appointtype.
        return hrBaseServiceHelper.queryOne("appointtype",appremId);
    }
}
