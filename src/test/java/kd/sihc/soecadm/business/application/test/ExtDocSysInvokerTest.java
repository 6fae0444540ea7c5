/*
 * Runs each external invoker through an inline scenario and checks the test bill it saves to
 * soecadm_oadatatest. Each call gives one bill, named after the invoker and numbered with the
 * calling user, with one entry row per map argument.
 */
package kd.sihc.soecadm.business.application.test;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

class ExtDocSysInvokerTest {

    /**
     * Builds the scenario JSON inline with user 1001, the given call and the maps text spliced in
     * as the only argument, then returns the soecadm_oadatatest records the run saved.
     */
    private static List<Map<String, Object>> saved(String call, String maps) {
        return Scenarios.saved(Scenarios.run(
                "{\"user\": 1001, \"call\": \"" + call + "\", \"args\": [" + maps + "]}"), "soecadm_oadatatest");
    }

    @SuppressWarnings("unchecked")
    @Test
    void eachInvokerSavesOneTestBillWithARowPerMap() {
        String pkg = "kd.sihc.soecadm.business.application.test.";
        List<Map<String, Object>> disp = saved(pkg + "ExtDispAPIInvoker#invoke", "[{\"id\": 5, \"t\": \"a\"}, {\"id\": 6}]");
        assertEquals(1, disp.size());
        assertEquals("disp", disp.get(0).get("name"));
        assertEquals(1001L, disp.get(0).get("number"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) disp.get(0).get("entryentity");
        assertEquals(List.of(5L, 6L), List.of(rows.get(0).get("dataid"), rows.get(1).get("dataid")));
        // Each row's large text holds the map in its toString form.
        assertEquals("{id=5, t=a}", rows.get(0).get("largetextfield"));

        List<Map<String, Object>> pub = saved(pkg + "ExtPublicityAPIInvoker#invoke", "[]");
        assertEquals("publicity", pub.get(0).get("name"));
        assertEquals(List.of(), pub.get(0).get("entryentity"));
    }
}
