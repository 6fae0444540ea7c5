/* Stand-in for the platform's DynamicObject (not the real one): a schemaless map of property name to value,
 * typed by a DynamicObjectType whose name is the entity (or entry) number. Paths "a.b.c" walk nested
 * objects ("x.id" on a bare id in x gives that id); "x_id" gives the id of the object in x when no x_id
 * property is set. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        set("id", pk);
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Raw property map (stand-in only). */
    public Map<String, Object> values() {
        return values;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /**
     * Any path this stub cannot resolve gives null, whereas the platform's DynamicObject throws
     * for a property its type does not define.
     */
    public Object get(String path) {
        if (path == null) {
            return null;
        }
        if (values.containsKey(path)) {
            return values.get(path);
        }
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(path.substring(dot + 1));
            }
            // a reference field holding a bare id (set by id, as the platform reloads it as the referenced
            // object): "x.id" gives that id, as the query filters read it
            if (head instanceof Number && "id".equals(path.substring(dot + 1))) {
                return head;
            }
            return null;
        }
        if (path.endsWith("_id")) {
            Object ref = values.get(path.substring(0, path.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
            return ref instanceof Collection ? null : ref;
        }
        return null;
    }

    /**
     * Indexes follow the order in which properties were first set on this object, not the property
     * order of the entity type as on the platform.
     */
    public Object get(int index) {
        int i = 0;
        for (Object v : values.values()) {
            if (i++ == index) {
                return v;
            }
        }
        return null;
    }

    /**
     * Any name is accepted and added to the type, unlike the platform, which rejects properties
     * its type lacks.
     */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot > 0 && !values.containsKey(path)) {
            Object head = values.get(path.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(path.substring(dot + 1), value);
                return;
            }
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(path, value);
        type.registerProperty(path);
    }

    public void set(String path, Object value, boolean ignored) {
        set(path, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public void setPkValue(Object pk) {
        set("id", pk);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            Object pk = ((DynamicObject) v).getPkValue();
            return pk == null ? null : String.valueOf(pk);
        }
        if (v instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return String.valueOf(v);
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v == null) {
            return false;
        }
        String s = v.toString();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public Date getDate(String path) {
        Object v = get(path);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return standin.Values.parseDate(v.toString());
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        if (v instanceof Number && ((Number) v).longValue() != 0L) {
            // a reference field set by id: the platform reloads it as the referenced object
            return new DynamicObject(new DynamicObjectType(path.substring(path.lastIndexOf('.') + 1)), v);
        }
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object v = get(path);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(path), this);
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject) {
                    coll.add((DynamicObject) o);
                }
            }
        }
        if (!path.contains(".") || v != null) {
            set(path, coll);
        }
        return coll;
    }

    public LocaleString getLocaleString(String path) {
        Object v = get(path);
        if (v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return v == null ? new LocaleString() : new LocaleString(String.valueOf(v));
    }

    /**
     * Always null in this stub, even for entry rows, whereas the platform's object gives the
     * object that owns it.
     */
    public DynamicObject getParent() {
        return null;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
