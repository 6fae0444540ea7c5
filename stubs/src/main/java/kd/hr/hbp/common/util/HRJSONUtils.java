/* Stand-in for the HR base platform's HRJSONUtils (not the real one): JSON reading with fastjson. */
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.util.TypeUtils;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    /**
     * Parses JSON text into a container of the given class with the given element classes: for a Map the
     * first element class is the key type and the second the value type; for a Collection the first is the
     * element type; otherwise the text is parsed into the class itself. Null or blank text gives null.
     * Malformed JSON throws IOException.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T cast(String json, Class<?> containerClass, Class<?>... elementClasses) throws IOException {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            if (Map.class.isAssignableFrom(containerClass)) {
                Map<Object, Object> raw = JSON.parseObject(json, LinkedHashMap.class);
                Map<Object, Object> result = new LinkedHashMap<>();
                Class<?> keyClass = elementClasses.length > 0 ? elementClasses[0] : Object.class;
                Class<?> valueClass = elementClasses.length > 1 ? elementClasses[1] : Object.class;
                for (Map.Entry<Object, Object> e : raw.entrySet()) {
                    result.put(TypeUtils.castToJavaBean(e.getKey(), keyClass), convert(e.getValue(), valueClass));
                }
                return (T) result;
            }
            if (Collection.class.isAssignableFrom(containerClass)) {
                List<Object> raw = JSON.parseArray(json, Object.class);
                Collection<Object> result = java.util.Set.class.isAssignableFrom(containerClass)
                        ? new LinkedHashSet<>() : new ArrayList<>();
                Class<?> elemClass = elementClasses.length > 0 ? elementClasses[0] : Object.class;
                for (Object o : raw) {
                    result.add(convert(o, elemClass));
                }
                return (T) result;
            }
            return (T) JSON.parseObject(json, containerClass);
        } catch (JSONException | ClassCastException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static Object convert(Object value, Class<?> target) {
        if (value == null || target == Object.class || target.isInstance(value)) {
            return value;
        }
        return TypeUtils.castToJavaBean(value, target);
    }

    /** A custom parameter value (number, numeric text, or anything whose text is a number) as a Long; null gives null. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        return new BigDecimal(text).longValue();
    }
}
