/*
 * Maps publication persons to the names shown in messages: id to full name ("fullname"); a person
 * without a name is shown by number ("pernumber"), or as empty text.
 */
package kd.sihc.soecadm.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

public class NumberNameConvertUtils {

    private NumberNameConvertUtils() {
    }

    /**
     * @param dynamicObjects 公示对象
     * @return 公示对象id-姓名
     */
    public static Map<Long, String> getIdNameMap(DynamicObject[] dynamicObjects) {
        if (dynamicObjects == null) {
            return new HashMap<>(0);
        }
        Map<Long, String> idNameMap = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String name = dynamicObject.getString("fullname");
            if (HRStringUtils.isEmpty(name)) {
                name = dynamicObject.getString("pernumber");
            }
            idNameMap.put(dynamicObject.getLong("id"), name == null ? "" : name);
        }
        return idNameMap;
    }
}
