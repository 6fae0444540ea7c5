/* Stand-in for the platform's dynamic entity type (not the real one): the entity (or entry) number and the
 * properties set on its objects so far; display names come from EntityMetadataCache.setDisplayName. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private static final Map<String, Map<String, LocaleString>> PROPERTIES = new ConcurrentHashMap<>();
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name == null ? "" : name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    public void registerProperty(String property) {
        PROPERTIES.computeIfAbsent(name, k -> new ConcurrentHashMap<>()).putIfAbsent(property, new LocaleString());
    }

    public static void setDisplayName(String entity, String property, String displayName) {
        PROPERTIES.computeIfAbsent(entity, k -> new ConcurrentHashMap<>()).put(property, new LocaleString(displayName));
    }

    /**
     * Properties sit in one static map keyed by the entity number, so all types of one number
     * share them, and each call builds a new DynamicProperty, so a display name set on the result
     * is not kept; the platform's type holds its own property objects.
     */
    public DynamicProperty getProperty(String property) {
        Map<String, LocaleString> props = PROPERTIES.get(name);
        if (props == null || !props.containsKey(property)) {
            return null;
        }
        LocaleString dn = props.get(property);
        return new DynamicProperty(property, dn.isEmpty() ? null : dn);
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection result = new DataEntityPropertyCollection();
        Map<String, LocaleString> props = PROPERTIES.get(name);
        if (props != null) {
            props.forEach((k, v) -> result.add(new DynamicProperty(k, v.isEmpty() ? null : v)));
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DynamicObjectType && ((DynamicObjectType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
