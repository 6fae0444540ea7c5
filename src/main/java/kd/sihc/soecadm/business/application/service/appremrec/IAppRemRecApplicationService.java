/*
 * Application service of the appointment/removal records (soecadm_appremrec) for form services
 * and other application services: finding the record of a registration and keeping its position
 * names in step with the registration.
 */
package kd.sihc.soecadm.business.application.service.appremrec;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 任免纪实应用服务
 */
public interface IAppRemRecApplicationService {

    /**
     * 按条件查询一条纪实
     *
     * @param selectProperties 查询字段
     * @param filter           过滤条件
     * @return 纪实，无则为null
     */
    DynamicObject queryOne(String selectProperties, QFilter filter);

    /**
     * 按任免登记更新纪实的现任职务、拟任职务
     *
     * @param appRemRegId 任免登记id
     * @param valueMap    cpositionname / apositionname
     */
    void updateByAppRemReg(Long appRemRegId, Map<String, String> valueMap);
}
