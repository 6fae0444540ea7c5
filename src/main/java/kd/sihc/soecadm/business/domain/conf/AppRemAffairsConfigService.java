/*
 * Reads the configuration that decides when appointment/removal affairs are generated for a
 * registration (entity soecadm_araffairconf, one record). Its radiogroup picks the rule and its
 * sence entry holds the filter conditions that rule "3" (and its inverse) test the bill against.
 * When no record has been configured, an empty configuration is returned, under which affairs are
 * always generated.
 */
package kd.sihc.soecadm.business.domain.conf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任免事项生成配置
 */
public class AppRemAffairsConfigService {

    private static final String ENTITY_NUMBER = "soecadm_araffairconf";

    /**
     * 获取任免事项生成配置
     *
     * @return 配置（含 radiogroup 与 sence 分录）
     */
    public DynamicObject getConfig() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_NUMBER);
        DynamicObject[] configs = helper.loadDynamicObjectArray(null);
        if (configs != null && configs.length > 0) {
            return configs[0];
        }
        return helper.generateEmptyDynamicObject();
    }
}
