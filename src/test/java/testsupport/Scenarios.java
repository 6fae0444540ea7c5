package testsupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Runner;

/** Runs scenarios through the runner and reads its report. */
@SuppressWarnings("unchecked")
public final class Scenarios {
    private Scenarios() {
    }

    /** Runs example/&lt;name&gt;.json. */
    public static Map<String, Object> file(String name) {
        try {
            return Runner.runFile("example/" + name + ".json");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of example/&lt;name&gt;.json, for a run of it with some of its text replaced. */
    public static String text(String name) {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("example/" + name + ".json")),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs example/&lt;name&gt;.json with its top-level keys replaced by those given (JSON object text), e.g.
     * another "call" and "args" on the same data. */
    public static Map<String, Object> fileWith(String name, String replaced) {
        com.alibaba.fastjson.JSONObject s = com.alibaba.fastjson.JSON.parseObject(text(name),
                com.alibaba.fastjson.parser.Feature.OrderedField);
        s.putAll(com.alibaba.fastjson.JSON.parseObject(replaced, com.alibaba.fastjson.parser.Feature.OrderedField));
        return Runner.run(s);
    }

    /** Runs a scenario given as JSON text. */
    public static Map<String, Object> run(String json) {
        return Runner.run(json);
    }

    public static Object result(Map<String, Object> report) {
        return report.get("result");
    }

    public static String error(Map<String, Object> report) {
        return (String) report.get("error");
    }

    /** The objects of an entity that the call saved (new or changed), as maps. */
    public static List<Map<String, Object>> saved(Map<String, Object> report, String entity) {
        Map<String, Object> c = (Map<String, Object>) ((Map<String, Object>) report.get("changed")).get(entity);
        return c == null || c.get("saved") == null ? new ArrayList<>() : (List<Map<String, Object>>) c.get("saved");
    }

    /** The ids of an entity that the call deleted. */
    public static List<Object> deleted(Map<String, Object> report, String entity) {
        Map<String, Object> c = (Map<String, Object>) ((Map<String, Object>) report.get("changed")).get(entity);
        return c == null || c.get("deleted") == null ? new ArrayList<>() : (List<Object>) c.get("deleted");
    }

    /** The details of the host-log entries of one kind. */
    public static List<List<Object>> log(Map<String, Object> report, String kind) {
        List<List<Object>> result = new ArrayList<>();
        for (Map<String, Object> e : (List<Map<String, Object>>) report.get("hostLog")) {
            if (kind.equals(e.get("kind"))) {
                result.add((List<Object>) e.get("details"));
            }
        }
        return result;
    }
}
