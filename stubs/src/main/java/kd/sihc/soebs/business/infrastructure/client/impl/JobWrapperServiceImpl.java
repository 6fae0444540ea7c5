/* Stand-in for the sibling module's job-centre client (not the real one). Reads from standin.Store:
 * hbjm_jobgradehr (fields jobgradescm, jobgradeseq) and hbjm_joblevelhr (fields joblevelscm,
 * joblevelseq): the current rows of the given scheme, ordered by their sequence. The select fields do
 * not narrow the copies. */
package kd.sihc.soebs.business.infrastructure.client.impl;

import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.infrastructure.client.IJobWrapperService;

public class JobWrapperServiceImpl implements IJobWrapperService {

    public JobWrapperServiceImpl() {
    }

    private static DynamicObject[] range(String entity, String scmField, String seqField, long scmId) {
        List<DynamicObject> rows = HrpiRows.rows(entity, row -> HrpiRows.ref(row, scmField) == scmId);
        rows.sort(Comparator.comparingLong(row -> row.getLong(seqField)));
        return HrpiRows.array(rows);
    }

    @Override
    public DynamicObject[] queryJobGradeRangeByScmId(long jobGradeScmId, String fields) {
        return range("hbjm_jobgradehr", "jobgradescm", "jobgradeseq", jobGradeScmId);
    }

    @Override
    public DynamicObject[] queryJobLevelRangeByScmId(long jobLevelScmId, String fields) {
        return range("hbjm_joblevelhr", "joblevelscm", "joblevelseq", jobLevelScmId);
    }
}
