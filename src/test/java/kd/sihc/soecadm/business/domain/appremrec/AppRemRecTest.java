/*
 * Checks the appointment-record (soecadm_appremrec) save, query and update scenarios and the
 * archive page's tab list. rerun reads a fixture JSON straight from example/records, replaces its
 * call and args, and runs it. One fixture thereby serves several entry points, and the path is
 * resolved against the working directory.
 */
package kd.sihc.soecadm.business.domain.appremrec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import testsupport.Scenarios;

/** V3: appointment records stored and read; the archive page's tabs. */
@SuppressWarnings("unchecked")
class AppRemRecTest {

    /** The scenario file with another call and arguments. */
    private static Map<String, Object> rerun(String name, String call, Object... args) throws IOException {
        // Reads the file as UTF-8 so the Chinese strings in the fixture survive. A missing or
        // unreadable file throws IOException out of the test.
        JSONObject s = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/records/" + name + ".json")), StandardCharsets.UTF_8));
        s.put("call", call);
        // The varargs become the args list in order. List.of rejects null elements, so no argument
        // may be null.
        s.put("args", List.of(args));
        return Scenarios.run(s.toJSONString());
    }

    @Test
    void recordsStoredReadAndUpdatedFromTheirRegistration() throws IOException {
        // The saved record carries bill number AR11 and is linked to registration 103.
        Map<String, Object> saved = Scenarios.saved(Scenarios.file("records/V3-save"), "soecadm_appremrec").get(0);
        assertEquals(List.of("AR11", 103L), List.of(saved.get("billno"), saved.get("appremregid")));

        assertEquals("AR10", ((Map<String, Object>) Scenarios.result(Scenarios.file("records/V3-query"))).get("billno"));

        List<Map<String, Object>> updated = Scenarios.saved(Scenarios.file("records/V3-update"), "soecadm_appremrec");
        assertEquals(1, updated.size());
        // Only record 9 is rewritten, with both position names taken from the registration.
        assertEquals(List.of(9L, "Co Dept Head", "Co Director"),
                List.of(updated.get(0).get("id"), updated.get(0).get("cpositionname"), updated.get(0).get("apositionname")));
        // a registration without a record: nothing is written
        assertEquals(Map.of(), rerun("V3-update", "kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService#updateByAppRemReg",
                999, Map.of("cpositionname", "x")).get("changed"));
    }

    @Test
    void archiveTabsFollowTheMotionMode() throws IOException {
        List<Map<String, Object>> tabs = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("records/V3-tabs"));
        // pre-list mode: the motion tab is dropped, the rest by index, children by their own index
        assertEquals(List.of("登记", "预动议", "审核"), tabs.stream().map(t -> t.get("trackname")).toList());
        List<Map<String, Object>> children = (List<Map<String, Object>>) tabs.get(2).get("activityentry");
        assertEquals(List.of("soecadm_personalrep", "soecadm_reviewfile"), children.stream().map(t -> t.get("number")).toList());

        String byId = "kd.sihc.soecadm.business.domain.appremrec.service.AppRemRecTabService#getActivityPageNumberOrNameById";
        // Looked up by activity id, 15 gives a name and 12 a number, while id 0 matches nothing
        // and gives the empty string.
        assertEquals("档案审核", Scenarios.result(rerun("V3-tabs", byId, 15, "name")));
        assertEquals("soecadm_motion", Scenarios.result(rerun("V3-tabs", byId, 12, "number")));
        assertEquals("", Scenarios.result(rerun("V3-tabs", byId, 0, "name")));
    }
}
