/*
 * Tests judgeFilter one operator at a time. Each case reruns the same scenario with its args
 * replaced by the stored registration 1 and a single filter. It asserts that the run gives no
 * error and compares the boolean result. The cases cover equality, ordering, like patterns, in
 * lists, null tests, the $empty value, constant filters, a property-to-property expression, and
 * left-to-right folding of nested filters.
 */
package kd.sihc.soecadm.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** Each operator judgeFilter handles, on the stored registration of the scenario. */
class JudgeFilterServiceHelperTest {

    private static Object judge(String filter) {
        // fileWith keeps the scenario's other top-level keys and swaps only args, so every filter
        // is judged against the same loaded object.
        Map<String, Object> report = Scenarios.fileWith("queries/JudgeFilter-operators",
                "{\"args\": [{\"$load\": \"soecadm_appremreg\", \"id\": 1}, " + filter + "]}");
        assertNull(Scenarios.error(report));
        return Scenarios.result(report);
    }

    /**
     * The value is pasted in as raw JSON, so a string must carry its own quotes and a list its
     * brackets; f("persons", ">", "2") gives a numeric value of 2.
     */
    private static String f(String property, String cp, String value) {
        return "{\"property\": \"" + property + "\", \"cp\": \"" + cp + "\", \"value\": " + value + "}";
    }

    @Test
    void eachOperatorJudgesTheStoredObject() {
        assertEquals(true, Scenarios.result(Scenarios.file("queries/JudgeFilter-operators")));
        // Insertion order keeps failures in the order the cases are written; the filter text is
        // the key, so two identical filters would collapse into one case.
        Map<String, Boolean> cases = new LinkedHashMap<>();
        cases.put(f("billno", "=", "\"R001\""), true);
        cases.put(f("billno", "=", "\"R002\""), false);
        cases.put(f("persons", ">", "2"), true);
        cases.put(f("persons", "<=", "2"), false);
        cases.put(f("aeffectdate", "<", "\"2024-06-01\""), true);
        cases.put(f("billno", "like", "\"R0%\""), true);
        cases.put(f("billno", "not like", "\"%9\""), true);
        cases.put(f("appremtype", "in", "[\"1\", \"2\"]"), true);
        cases.put(f("appremtype", "not in", "[\"2\"]"), true);
        cases.put(f("org", "in", "[101]"), false);
        cases.put(f("remark", "is null", "null"), true);
        cases.put(f("billno", "is not null", "null"), true);
        cases.put(f("remark", "=", "\"$empty\""), true);
        cases.put(f("remark", "!=", "\"x\""), true);
        cases.put(f("remark", "=", "\"x\""), false);
        cases.put(f("1", "=", "1"), true);
        cases.put(f("1", "!=", "1"), false);
        cases.put(f("isacrpersonnel", "=", "\"1\""), true);
        cases.put("{\"property\": \"aeffectdate\", \"cp\": \">\", \"value\": \"reffectdate\", \"express\": true}", true);
        // nests fold left to right: (billno = X or billno = R001) and persons > 5
        cases.put("{\"property\": \"billno\", \"cp\": \"=\", \"value\": \"X\", \"nests\": [" + f("billno", "=", "\"R001\"")
                + ", {\"property\": \"persons\", \"cp\": \">\", \"value\": 5, \"and\": true}]}", false);
        cases.forEach((filter, expected) -> assertEquals(expected, judge(filter), filter));
    }
}
