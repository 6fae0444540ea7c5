/*
 * Domain service of the exit-audit bill (离任审计): loads the records the exit-audit entry action
 * works on.
 */
package kd.sihc.soecadm.business.domain.outaudit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 离任审计领域服务
 */
public interface IOutAuditDomainService {

    /**
     * 根据id集合查询离任审计
     *
     * @param outAuditIdList 离任审计id集合
     * @return 离任审计集合
     */
    List<DynamicObject> selectOutAuditListByIdList(List<Long> outAuditIdList);
}
