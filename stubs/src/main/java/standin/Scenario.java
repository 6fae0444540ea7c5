/* Part of the runner (not part of the platform): turns scenario JSON into store objects and arguments, calls
 * the named class the way the platform would, and turns results back into JSON. */
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Scenario {
    private static final java.util.regex.Pattern DATE = java.util.regex.Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");

    private Scenario() {
    }

    /** Seeds the store: entity number -> list of objects. */
    public static void seed(JSONObject data) {
        if (data == null) {
            return;
        }
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                Store.save(entity, object(entity, (Map<?, ?>) row));
            }
        }
    }

    /** A DynamicObject of the given type from a JSON map: maps become nested objects, lists of maps become
     * entry rows (a list of ids under a key ending in "mul..." or of maps with "fbasedataid" a multi-select
     * collection), "yyyy-MM-dd" texts become dates, whole numbers longs. */
    public static DynamicObject object(String type, Map<?, ?> map) {
        Object explicit = map.get("$entity");
        DynamicObject obj = new DynamicObject(new DynamicObjectType(explicit != null ? explicit.toString() : type));
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = e.getKey().toString();
            if (!key.startsWith("$")) {
                obj.set(key, value(key, e.getValue()));
            }
        }
        return obj;
    }

    private static Object value(String key, Object v) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.containsKey("zh_CN") && m.size() <= 3 && m.values().stream().allMatch(x -> x instanceof String)) {
                LocaleString s = new LocaleString();
                m.forEach((a, b) -> s.put(a.toString(), b.toString()));
                return s;
            }
            if (m.containsKey("$load")) {
                return Store.load(m.get("$load").toString(), m.get("id"));
            }
            return object(key, m);
        }
        if (v instanceof List) {
            List<?> list = (List<?>) v;
            boolean rows = list.stream().allMatch(x -> x instanceof Map);
            if (rows) {
                boolean mul = list.stream().anyMatch(x -> ((Map<?, ?>) x).containsKey("fbasedataid"));
                DynamicObjectCollection c = mul ? new MulBasedataDynamicObjectCollection(new DynamicObjectType(key), null)
                        : new DynamicObjectCollection(new DynamicObjectType(key), null);
                for (Object x : list) {
                    c.add(object(key, (Map<?, ?>) x));
                }
                return c;
            }
            List<Object> plain = new ArrayList<>();
            for (Object x : list) {
                plain.add(value(key, x));
            }
            return plain;
        }
        if (v instanceof Integer || v instanceof Long) {
            return ((Number) v).longValue();
        }
        if (v instanceof BigDecimal) {
            return v;
        }
        if (v instanceof String && DATE.matcher((String) v).matches()) {
            return Values.parseDate((String) v);
        }
        return v;
    }

    /** Builds the view of a scenario through kd.bos.mvc.FormViews (the UI stand-in). */
    public static Object view(JSONObject view) {
        try {
            Class<?> views = Class.forName("kd.bos.mvc.FormViews");
            Method build = views.getMethod("build", String.class, DynamicObject.class, Map.class);
            JSONObject model = view.getJSONObject("model");
            String form = view.getString("form");
            DynamicObject dataEntity = model == null ? new DynamicObject(new DynamicObjectType(form)) : object(form, model);
            Map<String, Object> params = new LinkedHashMap<>();
            JSONObject p = view.getJSONObject("params");
            if (p != null) {
                p.forEach((k, x) -> params.put(k, x instanceof Integer ? Long.valueOf((Integer) x) : x));
            }
            return build.invoke(null, form, dataEntity, params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build the view", e);
        }
    }

    /** Calls "pkg.Class" (task, event plugin) or "pkg.Class#method". */
    public static Object call(String call, JSONArray args, Object view) throws Exception {
        List<Object> argList = args == null ? new ArrayList<>() : new ArrayList<>(args);
        String className = call.contains("#") ? call.substring(0, call.indexOf('#')) : call;
        String methodName = call.contains("#") ? call.substring(call.indexOf('#') + 1) : null;
        Class<?> type = Class.forName(className);
        if (methodName == null && isA(type, "kd.bos.schedule.executor.AbstractTask")) {
            Object task = newInstance(type);
            Method execute = type.getMethod("execute", RequestContext.class, Map.class);
            Object param = argList.isEmpty() ? new JSONObject() : argList.get(0);
            return execute.invoke(task, RequestContext.get(), convert(param, Map.class, execute.getGenericParameterTypes()[1], view));
        }
        if (methodName == null && isA(type, "kd.bos.bec.api.IEventServicePlugin")) {
            Object plugin = newInstance(type);
            Method handle = findMethod(type, "handleEvent", 1);
            Object event = convert(argList.isEmpty() ? new JSONObject() : argList.get(0), handle.getParameterTypes()[0],
                    handle.getGenericParameterTypes()[0], view);
            return handle.invoke(plugin, event);
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Name a method: " + call);
        }
        Object target = null;
        List<Method> candidates = new ArrayList<>();
        for (Method m : type.getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == argList.size()) {
                candidates.add(m);
            }
        }
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == argList.size() && !candidates.contains(m)) {
                candidates.add(m);
            }
        }
        if (candidates.isEmpty()) {
            throw new NoSuchMethodException(call + " with " + argList.size() + " arguments");
        }
        Exception last = null;
        for (Method m : candidates) {
            Object[] converted;
            try {
                converted = new Object[argList.size()];
                for (int i = 0; i < converted.length; i++) {
                    converted[i] = convert(argList.get(i), m.getParameterTypes()[i], m.getGenericParameterTypes()[i], view);
                }
            } catch (RuntimeException e) {
                last = e;
                continue;
            }
            if (!Modifier.isStatic(m.getModifiers()) && target == null) {
                target = instance(type, view);
            }
            m.setAccessible(true);
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, converted);
        }
        throw last;
    }

    private static boolean isA(Class<?> type, String baseName) {
        try {
            return Class.forName(baseName).isAssignableFrom(type);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Method findMethod(Class<?> type, String name, int count) throws NoSuchMethodException {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == count) {
                return m;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The platform's way to get an instance: a form plugin is attached to the view; a class with a
     * constructor taking the view gets it; otherwise the no-argument constructor. */
    private static Object instance(Class<?> type, Object view) throws Exception {
        if (view != null) {
            for (Constructor<?> c : type.getConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(view)) {
                    return c.newInstance(view);
                }
            }
        }
        Object obj = newInstance(type);
        if (view != null && isA(type, "kd.bos.form.plugin.AbstractFormPlugin")) {
            Class.forName("kd.bos.mvc.FormViews").getMethod("attach", Object.class, Object.class).invoke(null, view, obj);
        }
        return obj;
    }

    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    /** Converts a JSON argument to a parameter type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(Object arg, Class<?> type, Type generic, Object view) {
        if ("$view".equals(arg)) {
            return view;
        }
        if (arg == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for " + type);
            }
            return null;
        }
        Class<?> boxed = box(type);
        if (boxed.isInstance(arg) && !(arg instanceof Map) && !(arg instanceof List)) {
            return arg;
        }
        if (boxed == Long.class) {
            return arg instanceof Number ? ((Number) arg).longValue() : Long.parseLong(arg.toString());
        }
        if (boxed == Integer.class) {
            return arg instanceof Number ? ((Number) arg).intValue() : Integer.parseInt(arg.toString());
        }
        if (boxed == Boolean.class) {
            if (arg instanceof Boolean) {
                return arg;
            }
            throw new IllegalArgumentException("not a boolean: " + arg);
        }
        if (boxed == BigDecimal.class) {
            return new BigDecimal(arg.toString());
        }
        if (type == String.class) {
            if (arg instanceof Map || arg instanceof List) {
                throw new IllegalArgumentException("not a text: " + arg);
            }
            return arg.toString();
        }
        if (Date.class.isAssignableFrom(type)) {
            Date d = Values.parseDate(arg.toString());
            if (d == null) {
                throw new IllegalArgumentException("not a date: " + arg);
            }
            return d;
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, arg.toString());
        }
        if (type == DynamicObject.class && arg instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) arg;
            if (m.containsKey("$load")) {
                return Store.load(m.get("$load").toString(), m.get("id"));
            }
            if (!m.containsKey("$entity")) {
                throw new IllegalArgumentException("a DynamicObject needs $entity or $load: " + arg);
            }
            return object(m.get("$entity").toString(), m);
        }
        if (type.isArray() && arg instanceof List) {
            List<?> list = (List<?>) arg;
            Object array = Array.newInstance(type.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(array, i, convert(list.get(i), type.getComponentType(), type.getComponentType(), view));
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(type) && arg instanceof List) {
            Type elem = typeArg(generic, 0);
            Collection c = DynamicObjectCollection.class.isAssignableFrom(type) ? new DynamicObjectCollection()
                    : Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object x : (List<?>) arg) {
                c.add(convert(x, raw(elem), elem, view));
            }
            return c;
        }
        if (Map.class.isAssignableFrom(type) && arg instanceof Map) {
            Type kt = typeArg(generic, 0);
            Type vt = typeArg(generic, 1);
            Map m = new LinkedHashMap<>();
            ((Map<?, ?>) arg).forEach((k, v) -> m.put(convert(k, raw(kt), kt, view), convertLoose(v, vt, view)));
            return m;
        }
        if (arg instanceof Map) {
            return JSON.parseObject(JSON.toJSONString(arg), generic);
        }
        throw new IllegalArgumentException("Cannot convert " + arg + " to " + type.getName());
    }

    private static Object convertLoose(Object v, Type t, Object view) {
        if (t == Object.class) {
            if (v instanceof Integer) {
                return ((Integer) v).longValue();
            }
            if (v instanceof JSONArray) {
                List<Object> l = new ArrayList<>();
                for (Object x : (JSONArray) v) {
                    l.add(convertLoose(x, Object.class, view));
                }
                return l;
            }
            if (v instanceof JSONObject) {
                Map<String, Object> m = new LinkedHashMap<>();
                ((JSONObject) v).forEach((k, x) -> m.put(k, convertLoose(x, Object.class, view)));
                return m;
            }
            return "$view".equals(v) ? view : v;
        }
        return convert(v, raw(t), t, view);
    }

    private static Type typeArg(Type generic, int i) {
        if (generic instanceof ParameterizedType) {
            Type t = ((ParameterizedType) generic).getActualTypeArguments()[i];
            return t instanceof java.lang.reflect.WildcardType ? ((java.lang.reflect.WildcardType) t).getUpperBounds()[0] : t;
        }
        return Object.class;
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        }
        if (t instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) t).getRawType();
        }
        return Object.class;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) {
            return t;
        }
        if (t == long.class) {
            return Long.class;
        }
        if (t == int.class) {
            return Integer.class;
        }
        if (t == boolean.class) {
            return Boolean.class;
        }
        if (t == double.class) {
            return Double.class;
        }
        return t;
    }

    /** Plain JSON values of results: objects become maps with their entity number under "$entity". */
    public static Object toJson(Object v) {
        return toJson(v, new HashSet<>());
    }

    private static Object toJson(Object v, Set<Object> seen) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (!seen.add(System.identityHashCode(v))) {
            return String.valueOf(v.getClass().getSimpleName());
        }
        try {
            if (v instanceof DynamicObject) {
                DynamicObject d = (DynamicObject) v;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("$entity", d.getDynamicObjectType().getName());
                d.values().forEach((k, x) -> m.put(k, toJson(x, seen)));
                return m;
            }
            if (v instanceof Map) {
                Map<String, Object> m = new LinkedHashMap<>();
                ((Map<?, ?>) v).forEach((k, x) -> m.put(String.valueOf(k), toJson(x, seen)));
                return m;
            }
            if (v instanceof Collection) {
                List<Object> l = new ArrayList<>();
                for (Object x : (Collection<?>) v) {
                    l.add(toJson(x, seen));
                }
                return l;
            }
            if (v.getClass().isArray()) {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < Array.getLength(v); i++) {
                    l.add(toJson(Array.get(v, i), seen));
                }
                return l;
            }
            try {
                return JSON.parse(JSON.toJSONString(v));
            } catch (RuntimeException e) {
                return String.valueOf(v);
            }
        } finally {
            seen.remove(System.identityHashCode(v));
        }
    }
}
