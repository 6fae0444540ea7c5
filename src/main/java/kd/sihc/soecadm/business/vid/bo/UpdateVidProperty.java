/*
 * One base data field whose reference UpdateVidService moves to the current version. A subclass
 * says where the field sits on a bill by returning the data rows that hold it.
 */
package kd.sihc.soecadm.business.vid.bo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class UpdateVidProperty {

    /**
     * 基础资料字段标识
     */
    private final String basedataField;

    protected UpdateVidProperty(String basedataField) {
        this.basedataField = basedataField;
    }

    public String getBasedataField() {
        return basedataField;
    }

    /**
     * 单据上持有该基础资料字段的数据行
     *
     * @param bill 单据
     * @return 数据行
     */
    public abstract List<DynamicObject> getHolders(DynamicObject bill);
}
