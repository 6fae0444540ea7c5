/*
 * Runs stored activity scenarios through Scenarios and compares the saved tables field by field,
 * keyed by row id, together with the logged task calls. One scenario passes tasks and another
 * terminates them; an overridden argument list checks a bill that has no tasks.
 */
package kd.sihc.soecadm.business.application.service.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** A1: activity tasks of bills passed, or terminated with the termination written onto the registrations. */
class ActivityBillApplicationServiceTest {

    /**
     * Turns a saved table into id → one field. Collectors.toMap throws on a repeated id, so a row
     * saved twice fails the test instead of being hidden.
     */
    private static Map<Object, Object> column(Map<String, Object> report, String entity, String field) {
        return Scenarios.saved(report, entity).stream().collect(Collectors.toMap(r -> r.get("id"), r -> r.get(field)));
    }

    @Test
    void passesTasksAndTerminatesRegistrations() {
        Map<String, Object> pass = Scenarios.file("activity/A1-pass");
        assertEquals(Map.of(1L, "1", 2L, "1"), column(pass, "soecadm_convo", "activitystatus"));
        assertEquals(Map.of(901L, "1", 902L, "1", 903L, "1"), column(pass, "hrcs_activitytask", "status"));
        // a bill without tasks passes nothing
        Map<String, Object> none = Scenarios.fileWith("activity/A1-pass", "{\"args\": [[{\"$load\": \"soecadm_convo\", \"id\": 3}]]}");
        // The args override loads bill 3, which has no tasks, so the report must record no changed
        // entity at all.
        assertTrue(((Map<?, ?>) none.get("changed")).isEmpty());

        Map<String, Object> stop = Scenarios.file("activity/A1-terminate");
        // the activity name from the enum (1101) or from the archive tab of a child activity (7001)
        assertEquals(Map.of(401L, "调研不通过", 402L, "Interview不通过"), column(stop, "soecadm_appremreg", "terminationexplain"));
        assertEquals(Map.of(401L, "D", 402L, "D"), column(stop, "soecadm_appremreg", "appremstatus"));
        assertEquals(Map.of(301L, "2"), column(stop, "soecadm_apprem", "validstatus"));
        assertEquals(Map.of(1L, "2"), column(stop, "soecadm_invrecord", "activitystatus"));
        // Each task is terminated once, in id order, with an empty third argument.
        assertEquals(List.of(List.of("terminate", 901L, ""), List.of("terminate", 902L, "")), Scenarios.log(stop, "activity task"));
    }
}
