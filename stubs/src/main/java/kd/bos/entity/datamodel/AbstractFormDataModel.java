/* Stand-in for the platform's form data model (not the real one): holds one DynamicObject, the page's data;
 * entries are the DynamicObjectCollections inside it. The data is schemaless, so the entry of a field given
 * with a row index is found from the data: the entry whose rows were created last when the field is on its
 * rows or on no entry's rows, else the first entry whose rows carry the field; a field on no entry is a
 * header field. No change events are raised. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public abstract class AbstractFormDataModel implements IDataModel {
    private DynamicObject dataEntity;
    private String lastCreatedEntry;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    /** Replaces the page's data (a refresh from the store). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return EntityMetadataCache.getDataEntityType(dataEntity.getDynamicObjectType().getName());
    }

    @Override
    public Object getValue(String field) {
        return dataEntity.get(field);
    }

    @Override
    public Object getValue(String field, int row) {
        String entry = entryOf(field);
        if (entry == null) {
            return dataEntity.get(field);
        }
        return getEntryEntity(entry).get(row).get(field);
    }

    @Override
    public void setValue(String field, Object value) {
        dataEntity.set(field, value);
    }

    @Override
    public void setValue(String field, Object value, int row) {
        String entry = entryOf(field);
        if (entry == null) {
            dataEntity.set(field, value);
        } else {
            getEntryEntity(entry).get(row).set(field, value);
        }
    }

    /** The entry (top-level collection) named, or null when the page's data has none of that name. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        Object value = dataEntity.get(entryKey);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows != null) {
            rows.clear();
        }
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        int[] created = new int[Math.max(count, 0)];
        for (int i = 0; i < created.length; i++) {
            DynamicObject row = rows.addNew();
            row.set("seq", rows.size());
            created[i] = rows.size() - 1;
        }
        lastCreatedEntry = entryKey;
        return created;
    }

    /** Creates one row per row of the setter, with the setter's values. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] created = batchCreateNewEntryRow(entryKey, setter.getCount());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < created.length; i++) {
            DynamicObject row = rows.get(created[i]);
            for (String field : setter.getFields()) {
                row.set(field, setter.getValue(field, i));
            }
        }
        return created;
    }

    /** Ends an initialisation phase; this model raises no change events, so there is nothing to resume. */
    public void endInit() {
    }

    private String entryOf(String field) {
        List<String> carrying = new ArrayList<>();
        for (Map.Entry<String, Object> e : dataEntity.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    if (row.containsProperty(field)) {
                        carrying.add(e.getKey());
                        break;
                    }
                }
            }
        }
        if (lastCreatedEntry != null && getEntryEntity(lastCreatedEntry) != null
                && (carrying.isEmpty() || carrying.contains(lastCreatedEntry))) {
            return lastCreatedEntry;
        }
        return carrying.isEmpty() ? null : carrying.get(0);
    }
}
