/*
 * A base data field held on the rows of one entry entity of a bill, for example the proposed
 * position "aposition" on the rows of "aentryentity".
 */
package kd.sihc.soecadm.business.vid.bo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class UpdateVidEntryBDProp extends UpdateVidProperty {

    /**
     * 分录标识
     */
    private final String entryEntity;

    public UpdateVidEntryBDProp(String basedataField, String entryEntity) {
        super(basedataField);
        this.entryEntity = entryEntity;
    }

    public String getEntryEntity() {
        return entryEntity;
    }

    @Override
    public List<DynamicObject> getHolders(DynamicObject bill) {
        // 单据上没有该分录时不处理
        if (!bill.containsProperty(entryEntity)) {
            return new ArrayList<>(0);
        }
        DynamicObjectCollection entryRows = bill.getDynamicObjectCollection(entryEntity);
        return entryRows == null ? new ArrayList<>(0) : new ArrayList<>(entryRows);
    }

    @Override
    public String toString() {
        return entryEntity + "." + getBasedataField();
    }
}
