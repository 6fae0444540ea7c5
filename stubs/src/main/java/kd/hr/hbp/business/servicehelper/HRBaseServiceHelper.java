/* Stand-in for the HR base's data helper (not the real one): query/load/save/update/delete on the in-memory
 * store (standin.Store) for one entity number. A select-field string does not narrow the copy: all
 * properties come back; orderBy is honoured. */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.HostLog;
import standin.Store;

/**
 * Each read goes to standin.Store for the entity number given at construction, except count, which
 * queries the entity passed to it; every update, updateDatas and saveOne variant goes through
 * save, which logs the saved ids to HostLog. selectFields is never read. Key-array reads drop keys
 * for which Store.load gives null, and single-row reads take the first match or null.
 */
public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(new DynamicObjectType(entryName));
    }

    // ---- queries

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObject[] all = Store.query(entityName, filters, orderBy);
        return top >= 0 && all.length > top ? Arrays.copyOf(all, top) : all;
    }

    public DynamicObject[] query(QFilter[] filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject[] query(QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy);
    }

    public DynamicObject[] query(String selectFields, Object[] pks) {
        return byIds(pks);
    }

    /** By primary key; a QFilter or QFilter[] given here (callers pass them through this overload) filters. */
    public DynamicObject queryOne(Object pk) {
        if (pk instanceof QFilter[] || pk instanceof QFilter) {
            return queryOne(null, pk);
        }
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        if (pk instanceof QFilter[]) {
            return queryOne(selectFields, (QFilter[]) pk);
        }
        if (pk instanceof QFilter) {
            return queryOne(selectFields, new QFilter[] {(QFilter) pk});
        }
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] all = Store.query(entityName, filters, null);
        return all.length == 0 ? null : all[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] all = Store.query(entityName, filters, orderBy);
        return all.length == 0 ? null : all[0];
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return collection(Store.query(entityName, filters, null));
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return collection(Store.query(entityName, filters, orderBy));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObject[] all = Store.query(entityName, filters, null);
        return all.length == 0 ? null : all[0];
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return Store.load(entityName, pk);
    }

    public boolean isExists(QFilter[] filters) {
        return Store.query(entityName, filters, null).length > 0;
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[] {filter});
    }

    public boolean isExists(Object pk) {
        return Store.exists(entityName, pk);
    }

    public int count(String entity, QFilter[] filters) {
        return Store.query(entity, filters, null).length;
    }

    // ---- loads

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy);
    }

    public DynamicObject[] load(QFilter[] filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject[] load(Object[] pks) {
        return byIds(pks);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject loadOne(QFilter[] filters) {
        DynamicObject[] all = Store.query(entityName, filters, null);
        return all.length == 0 ? null : all[0];
    }

    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        return loadOne(filters);
    }

    public DynamicObject loadOne(String selectFields, QFilter filter) {
        return loadOne(new QFilter[] {filter});
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        return loadOne(filters);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        if (pk instanceof QFilter) {
            return loadOne(new QFilter[] {(QFilter) pk});
        }
        return Store.load(entityName, pk);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter... filters) {
        return Store.query(entityName, filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return byIds(pks);
    }

    private DynamicObject[] byIds(Object[] pks) {
        List<DynamicObject> result = new ArrayList<>();
        if (pks != null) {
            for (Object pk : pks) {
                DynamicObject o = Store.load(entityName, pk);
                if (o != null) {
                    result.add(o);
                }
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    private static DynamicObjectCollection collection(DynamicObject[] rows) {
        DynamicObjectCollection c = new DynamicObjectCollection();
        c.addAll(Arrays.asList(rows));
        return c;
    }

    // ---- writes

    public Object[] save(DynamicObject[] objs) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject o : objs == null ? new DynamicObject[0] : objs) {
            // stored under the object's own type, whichever helper saves it (DESIGN: the store)
            String own = o.getDynamicObjectType() == null ? null : o.getDynamicObjectType().getName();
            Store.save(own == null || own.isEmpty() ? entityName : own, o);
            ids.add(o.getPkValue());
        }
        HostLog.add("save", entityName, ids);
        // like the platform, the saved objects come back (callers cast them to DynamicObject[])
        return objs == null ? new DynamicObject[0] : objs;
    }

    public Object[] save(Collection<DynamicObject> objs) {
        return save(objs.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject obj) {
        return save(new DynamicObject[] {obj})[0];
    }

    public Object[] update(DynamicObject[] objs) {
        return save(objs);
    }

    public void update(DynamicObject obj) {
        save(new DynamicObject[] {obj});
    }

    public void update(Collection<DynamicObject> objs) {
        save(objs.toArray(new DynamicObject[0]));
    }

    public Object updateOne(DynamicObject obj) {
        return save(new DynamicObject[] {obj})[0];
    }

    public void updateDatas(DynamicObject[] objs) {
        save(objs);
    }

    public void updateDatas(Collection<DynamicObject> objs) {
        save(objs.toArray(new DynamicObject[0]));
    }

    public void updateDataOne(DynamicObject obj) {
        save(new DynamicObject[] {obj});
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            Store.deleteById(entityName, pk);
        }
        HostLog.add("delete", entityName, Arrays.asList(pks));
    }

    public void delete(Object pk) {
        if (pk instanceof Object[]) {
            delete((Object[]) pk);
            return;
        }
        delete(new Object[] {pk});
    }

    public void deleteByFilter(QFilter[] filters) {
        int n = Store.delete(entityName, filters);
        HostLog.add("delete", entityName, n);
    }
}
