/*
 * Checks that the factory lists one service per activity entity and returns that same instance by
 * entity key. It then checks that terminating registrations stops each activity's pending bill of
 * the terminated registration, leaves the other bill alone, and logs one activity task per entity.
 */
package kd.sihc.soecadm.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sdk.sihc.soecadm.business.extpoint.AbstractActivityBillCommonService;

import testsupport.Scenarios;

/** A3: a registration's termination stops the pending bills of every activity the factory lists (the
 * single stop hooks are in ActivityBillStopHooksTest). */
class ActivityBillCommonServiceFactoryTest {

    /**
     * Thirteen activity entity keys. The factory's full list must have the same size, and each key
     * must resolve to a member of it.
     */
    private static final List<String> ENTITIES = List.of("soecadm_waitdisp", "soecadm_demevalper", "soecadm_invrecord",
            "soecadm_convo", "soecadm_intconvo", "soecadm_announce", "soecadm_pubper", "soecadm_motion", "soecadm_demrec",
            "soecadm_reviewfile", "soecadm_complaintrep", "soecadm_personalrep", "soecadm_solicitsup");

    @Test
    void terminationStopsTheBillsOfEveryActivity() {
        List<AbstractActivityBillCommonService> all = ActivityBillCommonServiceFactory.getAllService();
        // The size check together with the identity checks shows that every listed key has its own
        // service in the full list, provided the keys resolve to distinct instances.
        assertEquals(ENTITIES.size(), all.size());
        for (String entity : ENTITIES) {
            AbstractActivityBillCommonService service = ActivityBillCommonServiceFactory.getService(entity);
            // Compared by reference (==), so the factory must hand back the very instance held in
            // its full list, not an equal copy.
            assertTrue(all.stream().anyMatch(s -> s == service), entity);
        }
        Map<String, Object> report = Scenarios.file("activity/A3-terminate-all");
        for (String entity : ENTITIES) {
            // bill 1 of registration 401 is stopped, bill 2 of registration 402 is not touched
            assertEquals(List.of(Map.entry(1L, "2")), Scenarios.saved(report, entity).stream()
                    .map(b -> Map.entry(b.get("id"), b.get("activitystatus"))).collect(Collectors.toList()), entity);
        }
        // One "activity task" log entry is expected per entity, matching the thirteen stopped
        // bills.
        assertEquals(ENTITIES.size(), Scenarios.log(report, "activity task").size());
    }
}
