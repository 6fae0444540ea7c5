/* The runner (not part of the platform): plays the host's part. `Runner scenario.json` seeds the in-memory
 * store from "data", builds the view from "view" when given, sets the user, creates the class named in
 * "call" the way the platform would (a task: execute(context, args[0]); an event plugin: handleEvent; a form
 * plugin: attached to the view, then the named method; otherwise Class#method, instance or static) and
 * prints JSON: the result, the host log, and every entity the call changed. */
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public final class Runner {
    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: Runner scenario.json");
            System.exit(2);
        }
        Map<String, Object> report = runFile(args[0]);
        System.out.println(JSON.toJSONString(report, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** Runs a scenario file. */
    public static Map<String, Object> runFile(String path) throws java.io.IOException {
        return run(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** Runs a scenario given as JSON text (keys kept in order). */
    public static Map<String, Object> run(String scenario) {
        return run(JSON.parseObject(scenario, com.alibaba.fastjson.parser.Feature.OrderedField));
    }

    /** Runs one scenario and gives the report (result or error, host log, changed entities). */
    public static Map<String, Object> run(JSONObject scenario) {
        Store.clear();
        HostLog.clear();
        if (scenario.containsKey("user")) {
            RequestContext.setDefaultUser(scenario.getLongValue("user"));
        }
        Scenario.lastArgs = new Object[0];
        Scenario.seed(scenario.getJSONObject("data"));
        Scenario.files(scenario.getJSONObject("files"));
        Scenario.displayNames(scenario.getJSONObject("displayNames"));
        Object view = scenario.containsKey("view") ? Scenario.view(scenario.getJSONObject("view")) : null;
        Map<String, Map<Object, DynamicObject>> before = Store.snapshot();
        Map<String, Object> report = new LinkedHashMap<>();
        try {
            Object result = Scenario.call(scenario.getString("call"), scenario.getJSONArray("args"), view);
            report.put("result", Scenario.toJson(result));
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            report.put("error", cause.getClass().getSimpleName() + ": " + cause.getMessage());
        }
        if (scenario.getBooleanValue("showArgs")) {
            List<Object> shown = new ArrayList<>();
            for (Object arg : Scenario.lastArgs) {
                shown.add(arg != null && arg == view ? "$view" : Scenario.toJson(arg));
            }
            report.put("args", shown);
        }
        report.put("hostLog", Scenario.toJson(HostLog.entries()));
        if (view != null) {
            report.put("view", Scenario.toJson(Scenario.viewData(view)));
        }
        report.put("changed", changes(before, Store.snapshot()));
        return report;
    }

    private static Map<String, Object> changes(Map<String, Map<Object, DynamicObject>> before,
                                               Map<String, Map<Object, DynamicObject>> after) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> e : after.entrySet()) {
            Map<Object, DynamicObject> old = before.getOrDefault(e.getKey(), Map.of());
            List<Object> rows = new ArrayList<>();
            e.getValue().forEach((id, obj) -> {
                Object now = Scenario.toJson(obj);
                if (!old.containsKey(id) || !JSON.toJSONString(Scenario.toJson(old.get(id))).equals(JSON.toJSONString(now))) {
                    rows.add(now);
                }
            });
            List<Object> deleted = new ArrayList<>(old.keySet());
            deleted.removeAll(e.getValue().keySet());
            if (!rows.isEmpty() || !deleted.isEmpty()) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("saved", rows);
                if (!deleted.isEmpty()) {
                    c.put("deleted", deleted);
                }
                result.put(e.getKey(), c);
            }
        }
        for (String entity : before.keySet()) {
            if (!after.containsKey(entity) && !before.get(entity).isEmpty()) {
                result.put(entity, Map.of("deleted", new ArrayList<>(before.get(entity).keySet())));
            }
        }
        return result;
    }

    static boolean isStatic(Method m) {
        return Modifier.isStatic(m.getModifiers());
    }
}
