/*
 * Queries motion preparation records of soecadm_motionpre and works out the administrative
 * organizations a standard position applies to, read from hbpm_positionhrf7. The pass-through
 * methods only forward filters to the shared helper, while queryAdminOrgBySPIdnew also calls the
 * external org service to expand organizations marked to include subordinates.
 */
package kd.sihc.soecadm.business.queryservice.apprempre;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.external.AdminorgExternalService;

/**
 * 异动准备单查询服务
 *
 */
public class MotionPreQueryService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_motionpre");
    /**
     * Second helper bound to a different entity, used only for the standard position lookup.
     */
    private static final HRBaseServiceHelper SERVICE_POSITIONHR =new HRBaseServiceHelper("hbpm_positionhrf7");


    /**
     * 根据过滤条件查询一条异动准备单数据
     *
     * @param qFilter 过滤条件
     * @return DynamicObject 一条异动准备单单
     */
    public DynamicObject queryDynamicObjectByFilter(QFilter qFilter) {
        return hrBaseServiceHelper.loadDynamicObject(qFilter);
    }

    /**
     * 根据过滤条件查询异动准备单数据
     *
     * @param qFilters 过滤条件
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDynamicObjectsByFilters(QFilter[] qFilters) {
        return hrBaseServiceHelper.loadDynamicObjectArray(qFilters);
    }

    /**
     * 根据过滤条件查询异异动准备单数据
     *
     * @param selectProperties
     * @param qFilters
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDynamicObjectsWithPropertiesByFilters(String selectProperties, QFilter[] qFilters) {
        return hrBaseServiceHelper.query(selectProperties, qFilters);
    }

    /**
     * 根据单据编号查找异动准备单
     *
     * @param billNo 单据编号
     * @return {@link DynamicObject} 异动准备单据
     */
    public DynamicObject queryMotionBillByBillNo(String billNo) {
        QFilter qFilter = new QFilter("billno", "=", billNo);
        // The filter is a single equality on billno.
        return hrBaseServiceHelper.queryOne(qFilter.toArray());
    }
    /**
     * 根据标准岗位ID，查询适用行政组织ID
     *
     * @param stdPositionId 标准岗位ID
     * @return 适用行政组织ID（含下级）
     */
    public Set<Long> queryAdminOrgBySPIdnew(long stdPositionId) {

        QFilter stdPostionFilter = new QFilter("id", "=", stdPositionId);
        // Only the first loaded record is read below, since the filter matches a single id.
        DynamicObject[] posStandardInfo = SERVICE_POSITIONHR.loadDynamicObjectArray(new QFilter[] { stdPostionFilter });
        if(posStandardInfo!=null && posStandardInfo.length > 0) {
            Set<Long> aoset=new HashSet<>();
            Set<Long> aoset2s =new HashSet<>();
            DynamicObjectCollection penentry = posStandardInfo[0].getDynamicObjectCollection("applicableorgentity");
            // Entries with iscontainsu set go to aoset2s for expansion, and the rest are kept as
            // given.
            for (DynamicObject pen : penentry) {
                boolean isContainSu = pen.getBoolean("iscontainsu");
                if (isContainSu) {
                    aoset2s.add(pen.getLong("applicableorg.id"));
                } else {
                    aoset.add(pen.getLong("applicableorg.id"));
                }
            }
            Set<Long> aoset2 =new HashSet<>();
            // The external service is called only when at least one entry asks for subordinates.
            if(aoset2s.size()>0) {
                aoset2= AdminorgExternalService.getSubAdminOrgList(aoset2s, true);
            }
            // The result is the union of plain orgs, flagged orgs and whatever the service returns
            // for the flagged ones; e.g. entries 10 (flag off) and 20 (flag on) with the service
            // returning {21, 22} give {10, 20, 21, 22}, and duplicates collapse in the set.
            aoset.addAll(aoset2s);
            aoset.addAll(aoset2);
            return aoset;
        }else {
            // An unknown position id yields an empty set rather than null; Collections.emptySet is
            // immutable, so callers must not add to it.
            return Collections.emptySet();
        }
    }
}
