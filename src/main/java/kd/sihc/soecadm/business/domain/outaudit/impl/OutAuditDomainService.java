/*
 * Reads exit-audit records (soecadm_outaudit) through CommonRepository, the way ConvoDomainService
 * reads conversation records. The entity number follows the exit-audit entry forms
 * soecadm_outaudit_single and soecadm_outaudit_multi, just as soecadm_convo goes with
 * soecadm_inpconvo_single and soecadm_inpconvo_multi. The loaded records carry activitystatus,
 * which the entry action checks.
 */
package kd.sihc.soecadm.business.domain.outaudit.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.outaudit.IOutAuditDomainService;
import kd.sihc.soecadm.business.domain.repository.common.CommonRepository;

/**
 * 离任审计领域服务实现
 */
public class OutAuditDomainService implements IOutAuditDomainService {

    private static final String OUT_AUDIT_ENTITY = "soecadm_outaudit";

    @Override
    public List<DynamicObject> selectOutAuditListByIdList(List<Long> outAuditIdList) {
        return CommonRepository.selectByIdList(outAuditIdList, OUT_AUDIT_ENTITY);
    }
}
