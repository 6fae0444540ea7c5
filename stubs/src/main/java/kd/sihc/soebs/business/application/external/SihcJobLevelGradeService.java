/* Stand-in for the sibling module's job level/grade service of the position centre (not the real one).
 * Reads from standin.Store:
 * - hbpm_positionhr (position): joblevelscm, jobgradescm (scheme, object or id), lowjoblevel,
 *   highjoblevel, lowjobgrade, highjobgrade (bounds, object or id);
 * - hbjm_jobhr (job): jobgradescm, joblevelscm (scheme objects), jobhighgrade, joblowgrade, jobhighlevel,
 *   joblowlevel (bounds);
 * - hbjm_jobgradehr / hbjm_joblevelhr: the grades / levels of a scheme (jobgradescm / joblevelscm) with
 *   their order (jobgradeseq / joblevelseq).
 * A range is the scheme's rows whose order lies between the bounds' orders (an empty bound is open).
 * queryJobLevelGradeRangeAndScmByPositionIds answers a map keyed by position id text, each value a map
 * with jobgradescm / joblevelscm (scheme id, Long) and jobGradeData / jobLevelData (the range rows).
 * queryJobLevelGradeRangeByIds answers, as its data, a list with one map per job: jobgradescm,
 * jobhighgrade, joblowgrade, job_jobgradelist and the same for levels. Missing positions/jobs are left
 * out. */
package kd.sihc.soebs.business.application.external;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.sihc.soebs.business.infrastructure.client.IJobWrapperService;
import standin.Store;

public class SihcJobLevelGradeService {

    public static HrApiResponse<Map<String, Object>> queryJobLevelGradeRangeAndScmByPositionIds(List<Long> positionIds) {
        Map<String, Object> data = new HashMap<>();
        if (positionIds != null) {
            for (Long positionId : positionIds) {
                DynamicObject position = positionId == null ? null : Store.load("hbpm_positionhr", positionId);
                if (position == null) {
                    continue;
                }
                Map<String, Object> levelGrade = new HashMap<>();
                long gradeScm = position.getLong("jobgradescm");
                long levelScm = position.getLong("joblevelscm");
                levelGrade.put("jobgradescm", gradeScm);
                levelGrade.put("joblevelscm", levelScm);
                levelGrade.put("jobGradeData", range(true, gradeScm, position.get("lowjobgrade"), position.get("highjobgrade")));
                levelGrade.put("jobLevelData", range(false, levelScm, position.get("lowjoblevel"), position.get("highjoblevel")));
                data.put(String.valueOf(positionId), levelGrade);
            }
        }
        return HrApiResponse.success(data);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HrApiResponse<Map<String, Object>> queryJobLevelGradeRangeByIds(List<Long> jobIds) {
        List<Map<String, Object>> data = new ArrayList<>();
        if (jobIds != null) {
            for (Long jobId : jobIds) {
                DynamicObject job = jobId == null ? null : Store.load("hbjm_jobhr", jobId);
                if (job == null) {
                    continue;
                }
                Map<String, Object> levelGrade = new HashMap<>();
                levelGrade.put("jobgradescm", job.get("jobgradescm"));
                levelGrade.put("jobhighgrade", job.get("jobhighgrade"));
                levelGrade.put("joblowgrade", job.get("joblowgrade"));
                levelGrade.put("job_jobgradelist", range(true, job.getLong("jobgradescm"), job.get("joblowgrade"), job.get("jobhighgrade")));
                levelGrade.put("joblevelscm", job.get("joblevelscm"));
                levelGrade.put("jobhighlevel", job.get("jobhighlevel"));
                levelGrade.put("joblowlevel", job.get("joblowlevel"));
                levelGrade.put("job_joblevellist", range(false, job.getLong("joblevelscm"), job.get("joblowlevel"), job.get("jobhighlevel")));
                data.add(levelGrade);
            }
        }
        return (HrApiResponse) HrApiResponse.success(data);
    }

    private static ArrayList<DynamicObject> range(boolean grade, long scmId, Object low, Object high) {
        ArrayList<DynamicObject> result = new ArrayList<>();
        if (scmId == 0L) {
            return result;
        }
        String seqField = grade ? "jobgradeseq" : "joblevelseq";
        DynamicObject[] rows = grade ? IJobWrapperService.getInstance().queryJobGradeRangeByScmId(scmId, null)
            : IJobWrapperService.getInstance().queryJobLevelRangeByScmId(scmId, null);
        Long lowSeq = seqOf(rows, low, seqField);
        Long highSeq = seqOf(rows, high, seqField);
        for (DynamicObject row : rows) {
            long seq = row.getLong(seqField);
            if ((lowSeq == null || seq >= lowSeq) && (highSeq == null || seq <= highSeq)) {
                result.add(row);
            }
        }
        return result;
    }

    private static Long seqOf(DynamicObject[] rows, Object bound, String seqField) {
        long boundId = bound instanceof DynamicObject ? ((DynamicObject) bound).getLong("id")
            : bound instanceof Number ? ((Number) bound).longValue() : 0L;
        if (boundId == 0L) {
            return null;
        }
        for (DynamicObject row : rows) {
            if (row.getLong("id") == boundId) {
                return row.getLong(seqField);
            }
        }
        return null;
    }
}
