package kd.sihc.soecadm.business.application.service.demeval;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 民主测评人员应用服务
 */
public interface IDemEvalPerApplicationService {

    /**
     * 更新民主测评人员
     *
     * @param demEvalPerList 民主测评人员集合
     */
    void updateDemEvalPer(List<DynamicObject> demEvalPerList);
}
