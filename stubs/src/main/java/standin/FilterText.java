/* Stand-in helper (not part of the platform): writes a QFilter as JSON text and reads it back. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

/**
 * Turns a QFilter into JSON and back: write records property, cp, value, express flag and nests
 * with their and flags; read rebuilds them recursively, array values as lists.
 */
public final class FilterText {
    private FilterText() {
    }

    public static String write(QFilter filter) {
        return JSON.toJSONString(toMap(filter));
    }

    private static Map<String, Object> toMap(QFilter f) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("property", f.getProperty());
        m.put("cp", f.getCP());
        m.put("value", f.getValue());
        m.put("express", f.isExpressValue());
        List<Object> nests = new ArrayList<>();
        for (QFilter.QFilterNest n : f.getNests(false)) {
            Map<String, Object> nm = toMap(n.getFilter());
            nm.put("and", n.isAnd());
            nests.add(nm);
        }
        m.put("nests", nests);
        return m;
    }

    public static QFilter read(String text) {
        return fromJson(JSON.parseObject(text));
    }

    private static QFilter fromJson(JSONObject o) {
        Object value = o.get("value");
        if (value instanceof JSONArray) {
            value = new ArrayList<>((JSONArray) value);
        }
        QFilter f = new QFilter(o.getString("property"), o.getString("cp"), value, o.getBooleanValue("express"));
        JSONArray nests = o.getJSONArray("nests");
        if (nests != null) {
            for (int i = 0; i < nests.size(); i++) {
                JSONObject n = nests.getJSONObject(i);
                if (n.getBooleanValue("and")) {
                    f.and(fromJson(n));
                } else {
                    f.or(fromJson(n));
                }
            }
        }
        return f;
    }
}
