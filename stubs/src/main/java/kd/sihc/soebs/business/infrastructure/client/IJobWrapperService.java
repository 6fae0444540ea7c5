/* Stand-in for the sibling module's client of the job centre (not the real one): reads job grade and job
 * level rows from the in-memory store (see impl.JobWrapperServiceImpl). */
package kd.sihc.soebs.business.infrastructure.client;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public interface IJobWrapperService {

    static IJobWrapperService getInstance() {
        return ServiceFactory.getService(IJobWrapperService.class);
    }

    DynamicObject[] queryJobGradeRangeByScmId(long jobGradeScmId, String fields);

    DynamicObject[] queryJobLevelRangeByScmId(long jobLevelScmId, String fields);
}
