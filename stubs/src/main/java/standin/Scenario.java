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

/**
 * Turns scenario JSON into store objects, files, display names and call arguments, invokes the
 * named class, and turns results back into JSON for the runner. The value and convert methods
 * recurse through maps and lists, reading markers such as $entity, $load, $int, $new, $view and
 * $operate. For Class#method every public or declared method with the argument count is tried; the
 * first whose arguments all convert is invoked and its arguments are kept in lastArgs, a
 * conversion RuntimeException moving on to the next. toJson tracks identity hash codes on the
 * current path so cyclic objects end as their class name.
 */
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

    /** Writes the scenario's files (path relative to the file-service root -> text content) to local disk. */
    public static void files(JSONObject files) {
        if (files == null) {
            return;
        }
        for (String path : files.keySet()) {
            java.io.File file = kd.bos.fileservice.LocalFileStore.resolve(path);
            file.getParentFile().mkdirs();
            try {
                java.nio.file.Files.write(file.toPath(), files.getString(path).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** Sets the display names of properties: entity number -> {property -> display name}. */
    public static void displayNames(JSONObject names) {
        if (names == null) {
            return;
        }
        for (String entity : names.keySet()) {
            names.getJSONObject(entity).forEach((prop, name) -> DynamicObjectType.setDisplayName(entity, prop, String.valueOf(name)));
        }
    }

    /** A DynamicObject of the given type from a JSON map: maps become nested objects, lists of maps become
     * entry rows (a list of ids under a key ending in "mul..." or of maps with "fbasedataid" a multi-select
     * collection), "yyyy-MM-dd" texts (and "$today", "$today-2": today's start moved by days) become dates, whole numbers longs
     * ({"$int": n}: an Integer). */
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
            if (m.containsKey("$int") && m.size() == 1) {
                // {"$int": 6}: a whole number kept as an Integer (an integer field), not a long
                return ((Number) m.get("$int")).intValue();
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
        if (v instanceof String && (DATE.matcher((String) v).matches() || ((String) v).matches("\\$today([+-]\\d+)?"))) {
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

    /** The view's model data and page cache, for the report. */
    public static Map<String, Object> viewData(Object view) {
        Map<String, Object> data = new LinkedHashMap<>();
        kd.bos.form.IFormView v = (kd.bos.form.IFormView) view;
        data.put("model", v.getModel() == null ? null : v.getModel().getDataEntity());
        data.put("pageCache", v.getPageCache() instanceof kd.bos.mvc.PageCache ? ((kd.bos.mvc.PageCache) v.getPageCache()).getAll() : null);
        if (view instanceof kd.bos.mvc.FormView) {
            // the page it was opened from and the pages still open from it, when there are any
            if (v.getParentView() != null) {
                data.put("parent", pageData(v.getParentView()));
            }
            List<Object> children = new ArrayList<>();
            for (kd.bos.form.IFormView child : ((kd.bos.mvc.FormView) view).getChildViews()) {
                children.add(pageData(child));
            }
            if (!children.isEmpty()) {
                data.put("children", children);
            }
        }
        return data;
    }

    /** One page for the report: its page id, form, model data and page cache. */
    private static Map<String, Object> pageData(kd.bos.form.IFormView v) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageId", v.getPageId());
        data.put("form", v.getEntityId());
        data.put("model", v.getModel() == null ? null : v.getModel().getDataEntity());
        data.put("pageCache", v.getPageCache() instanceof kd.bos.mvc.PageCache ? ((kd.bos.mvc.PageCache) v.getPageCache()).getAll() : null);
        return data;
    }

    /** The arguments of the last Class#method call, as converted (the runner reports them after the call when
     * the scenario asks with "showArgs": true, for methods that fill an object they are given). */
    static Object[] lastArgs = new Object[0];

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
            // The platform hands a task its parameters as parsed JSON: numbers stay as parsed (Integer when small).
            return execute.invoke(task, RequestContext.get(), plain(param, view));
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
            lastArgs = converted;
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

    /** A QFilter from {"property": .., "cp": .., "value": .., "express": true|false, "nests": [{.., "and": true|false}]}:
     * the value is read like a stored field (whole numbers as longs, "yyyy-MM-dd" as dates, lists as lists), and
     * "$empty" is the platform's empty-value operand. */
    private static kd.bos.orm.query.QFilter filter(Map<?, ?> m) {
        Object raw = m.get("value");
        Object v = "$empty".equals(raw) ? kd.bos.orm.query.QEmptyValue.value : value(String.valueOf(m.get("property")), raw);
        kd.bos.orm.query.QFilter f = new kd.bos.orm.query.QFilter(String.valueOf(m.get("property")), String.valueOf(m.get("cp")), v,
                Boolean.TRUE.equals(m.get("express")));
        Object nests = m.get("nests");
        if (nests instanceof List) {
            for (Object n : (List<?>) nests) {
                kd.bos.orm.query.QFilter nest = filter((Map<?, ?>) n);
                if (Boolean.TRUE.equals(((Map<?, ?>) n).get("and"))) {
                    f.and(nest);
                } else {
                    f.or(nest);
                }
            }
        }
        return f;
    }

    /** Converts a JSON argument to a parameter type ("$view": the view; "$model": the view's model data). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object convert(Object arg, Class<?> type, Type generic, Object view) {
        if ("$view".equals(arg)) {
            if (view != null && !box(type).isInstance(view)) {
                throw new IllegalArgumentException("the view is not a " + type.getName());
            }
            return view;
        }
        if ("$model".equals(arg) && view instanceof kd.bos.form.IFormView && type.isAssignableFrom(DynamicObject.class)) {
            // the view's model data, the object a plug-in hands on as getModel().getDataEntity()
            return ((kd.bos.form.IFormView) view).getModel().getDataEntity();
        }
        if (arg == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for " + type);
            }
            return null;
        }
        if (arg instanceof Map && ((Map<?, ?>) arg).containsKey("$new")) {
            return construct((Map<?, ?>) arg, view);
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
            Type elem = typeArg(generic instanceof ParameterizedType ? generic : type.getGenericSuperclass(), 0);
            Collection c;
            if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                try {
                    c = (Collection) type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            } else {
                c = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
            }
            for (Object x : (List<?>) arg) {
                // the platform hands whole numbers in an Object-typed list (primary keys) as Long
                c.add(elem == Object.class && x instanceof Integer ? Long.valueOf((Integer) x) : convert(x, raw(elem), elem, view));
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
        if (type == org.apache.commons.lang3.tuple.Pair.class && arg instanceof Map) {
            // {"left": .., "right": ..} as a commons-lang3 Pair
            Type lt = typeArg(generic, 0);
            Type rt = typeArg(generic, 1);
            Map<?, ?> m = (Map<?, ?>) arg;
            return org.apache.commons.lang3.tuple.Pair.of(convertLoose(m.get("left"), lt, view), convertLoose(m.get("right"), rt, view));
        }
        if (type == kd.bos.orm.query.QFilter.class && arg instanceof Map) {
            return filter((Map<?, ?>) arg);
        }
        if (arg instanceof Map && ((Map<?, ?>) arg).containsKey("$operate")
                && type.isAssignableFrom(kd.bos.form.operate.AbstractOperate.class)) {
            return operate((Map<?, ?>) arg);
        }
        if (arg instanceof Map && ((Map<?, ?>) arg).get("source") instanceof Map
                && ((Map<?, ?>) ((Map<?, ?>) arg).get("source")).containsKey("$operate")) {
            return withOperateSource((Map<?, ?>) arg, generic);
        }
        if (arg instanceof Map && (((Map<?, ?>) arg).containsKey("$load") || ((Map<?, ?>) arg).containsKey("$entity"))
                && !type.isAssignableFrom(DynamicObject.class)) {
            // a stored or new object is no bean of another type (lets the next overload be tried)
            throw new IllegalArgumentException("not a " + type.getName() + ": " + arg);
        }
        if (arg instanceof Map) {
            return JSON.parseObject(JSON.toJSONString(arg), generic);
        }
        if (arg instanceof Number || arg instanceof String) {
            for (Constructor<?> c : type.getConstructors()) {
                Class<?> p = c.getParameterCount() == 1 ? c.getParameterTypes()[0] : null;
                if (p == Object.class || (p != null && box(p) == Long.class && arg instanceof Number)) {
                    try {
                        return c.newInstance((arg instanceof Number && p != Object.class) || arg instanceof Integer ? ((Number) arg).longValue() : arg);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("Cannot convert " + arg + " to " + type.getName());
    }

    /** An operation from {"$operate": key, "name": display name (optional)}. */
    private static kd.bos.form.operate.AbstractOperate operate(Map<?, ?> spec) {
        Object name = spec.get("name");
        return new kd.bos.form.operate.AbstractOperate(String.valueOf(spec.get("$operate")),
                name == null ? null : new LocaleString(name.toString()));
    }

    /** An event whose "source" is an operation ({"$operate": ..}): the other fields are read as JSON, then the
     * source is set (through setSource(Object), else the field "source"). */
    private static Object withOperateSource(Map<?, ?> arg, Type generic) {
        Map<Object, Object> rest = new LinkedHashMap<>(arg);
        Object source = operate((Map<?, ?>) rest.remove("source"));
        Object event = JSON.parseObject(JSON.toJSONString(rest), generic);
        try {
            event.getClass().getMethod("setSource", Object.class).invoke(event, source);
            return event;
        } catch (NoSuchMethodException e) {
            for (Class<?> c = event.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField("source");
                    f.setAccessible(true);
                    f.set(event, source);
                    return event;
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                } catch (IllegalAccessException x) {
                    throw new IllegalArgumentException(x);
                }
            }
            throw new IllegalArgumentException("no source to set on " + event.getClass().getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** {"$new": "pkg.Class", "args": [..]}: a new object made with the public constructor that takes these arguments. */
    private static Object construct(Map<?, ?> spec, Object view) {
        List<?> args = spec.get("args") instanceof List ? (List<?>) spec.get("args") : new ArrayList<>();
        Exception last = null;
        try {
            for (Constructor<?> c : Class.forName(spec.get("$new").toString()).getConstructors()) {
                if (c.getParameterCount() != args.size()) {
                    continue;
                }
                try {
                    Object[] converted = new Object[args.size()];
                    for (int i = 0; i < converted.length; i++) {
                        converted[i] = convert(args.get(i), c.getParameterTypes()[i], c.getGenericParameterTypes()[i], view);
                    }
                    return c.newInstance(converted);
                } catch (RuntimeException | ReflectiveOperationException e) {
                    last = e;
                }
            }
        } catch (ClassNotFoundException e) {
            last = e;
        }
        throw new IllegalArgumentException("Cannot make " + spec, last);
    }

    /** A JSON value as plain Java maps and lists, numbers as parsed ("$view" gives the view). */
    private static Object plain(Object v, Object view) {
        if (v instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (Object x : (JSONArray) v) {
                l.add(plain(x, view));
            }
            return l;
        }
        if (v instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((JSONObject) v).forEach((k, x) -> m.put(k, plain(x, view)));
            return m;
        }
        return "$view".equals(v) ? view : v;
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
            if (v instanceof JSONObject && ((JSONObject) v).containsKey("$new")) {
                return construct((Map<?, ?>) v, view);
            }
            if (v instanceof JSONObject && (((JSONObject) v).containsKey("$entity") || ((JSONObject) v).containsKey("$load"))) {
                return convert(v, DynamicObject.class, DynamicObject.class, view);
            }
            if (v instanceof JSONObject && ((JSONObject) v).containsKey("$entries")) {
                // {"$entries": [[key, value], ...]}: a map whose keys need not be texts (e.g. objects)
                Map<Object, Object> m = new LinkedHashMap<>();
                for (Object pair : ((JSONObject) v).getJSONArray("$entries")) {
                    List<?> kv = (List<?>) pair;
                    m.put(convertLoose(kv.get(0), Object.class, view), convertLoose(kv.get(1), Object.class, view));
                }
                return m;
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

    /** For beans (e.g. a ResponseDTO) that hold DynamicObjects: those are written as by toJson. */
    private static final com.alibaba.fastjson.serializer.SerializeConfig BEAN_CONFIG = new com.alibaba.fastjson.serializer.SerializeConfig();

    static {
        BEAN_CONFIG.put(DynamicObject.class, (serializer, object, fieldName, fieldType, features) -> serializer.write(toJson(object)));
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
            if (v instanceof kd.bos.form.IFormView) {
                // a returned page (its fields refer back to each other): shown as its page data
                return toJson(pageData((kd.bos.form.IFormView) v), seen);
            }
            try {
                return JSON.parse(JSON.toJSONString(v, BEAN_CONFIG));
            } catch (RuntimeException e) {
                return String.valueOf(v);
            }
        } finally {
            seen.remove(System.identityHashCode(v));
        }
    }
}
