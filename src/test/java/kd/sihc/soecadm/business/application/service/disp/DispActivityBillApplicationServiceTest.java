/*
 * Checks the pending-dispatch bills when registrations stop (D1) and when dispatch batches change
 * (D4), indexing each report's saved rows by id. Stopping sets the registration's bills to 2 with
 * modifier and time, and returns the other rows of the affected batches to 0. It also ends each
 * batch with status E, an explanation and a terminator, and abandons each batch workflow. The D4
 * scenarios attach bills to a batch, copy batch dates and probation, set status by batch id and
 * discard, and an empty scenario changes nothing.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** D1 and D4: pending-dispatch bills stopped with their registrations and kept in step with batches. */
class DispActivityBillApplicationServiceTest {

    /** id -> saved row of an entity. */
    private static Map<Object, Map<String, Object>> saved(Map<String, Object> report, String entity) {
        // A later row with the same id replaces an earlier one, so only the last saved state of
        // each row is kept.
        Map<Object, Map<String, Object>> rows = new HashMap<>();
        Scenarios.saved(report, entity).forEach(row -> rows.put(row.get("id"), row));
        return rows;
    }

    @Test
    void stopsThePendingDispatchOfTheRegistrationsAndTheirBatches() {
        Map<String, Object> report = Scenarios.file("disp/D1-stop");
        Map<Object, Map<String, Object>> wait = saved(report, "soecadm_waitdisp");
        // The keys are sorted because HashMap key order is unspecified.
        assertEquals(List.of(51L, 52L, 54L, 55L), wait.keySet().stream().sorted().toList());
        for (long id : new long[] {51L, 52L}) {
            // Both stopped bills carry status 2, modifier 1002 and the same modify time.
            assertEquals(List.of("2", 1002L, "2024-06-01 00:00:00"),
                    List.of(wait.get(id).get("activitystatus"), wait.get(id).get("modifier"), wait.get(id).get("modifytime")));
        }
        // the other people of the stopped batches go back to pending
        assertEquals(List.of("0", "0"), List.of(wait.get(54L).get("activitystatus"), wait.get(55L).get("activitystatus")));
        Map<Object, Map<String, Object>> batches = saved(report, "soecadm_dispbatch");
        assertEquals(2, batches.size());
        // Each of the two batches must match all three fields.
        assertTrue(batches.values().stream().allMatch(b -> "E".equals(b.get("dispbillstatus"))
                && "Registration ended".equals(b.get("terminationexplain")) && Long.valueOf(1002L).equals(b.get("terminator"))));
        // One abandon entry per batch workflow, 600 then 601, passed as strings.
        assertEquals(List.of(List.of("600"), List.of("601")), Scenarios.log(report, "workflow.abandon"));

        // a registration without a batch: only its pending bill is stopped
        Map<String, Object> alone = Scenarios.file("disp/D1-no-batch");
        // Only bill 53 is saved.
        assertEquals(List.of(53L), List.copyOf(saved(alone, "soecadm_waitdisp").keySet()));
        assertTrue(Scenarios.log(alone, "workflow.abandon").isEmpty());
    }

    @Test
    void keepsThePendingDispatchBillsInStepWithTheBatch() {
        Map<Object, Map<String, Object>> attached = saved(Scenarios.file("disp/D4-attach"), "soecadm_waitdisp");
        assertEquals(2, attached.size());
        // Attaching gives bill 51 status 9, batch id 600, the batch number and the effective date.
        assertEquals(List.of("9", 600L, "FW-1", "2024-07-01 00:00:00"), List.of(attached.get(51L).get("activitystatus"),
                attached.get(51L).get("dispbatchid"), attached.get(51L).get("dispbatchnumber"), attached.get(51L).get("actuallyeffectdate")));
        // probation 0 is stored empty
        assertTrue(attached.get(51L).containsKey("probtionperiod") && attached.get(51L).get("probtionperiod") == null);
        // Number.longValue lets any integral box type pass.
        assertEquals(6L, ((Number) attached.get(52L).get("probtionperiod")).longValue());

        Map<Object, Map<String, Object>> dated = saved(Scenarios.file("disp/D4-batch-dates"), "soecadm_waitdisp");
        assertEquals(List.of("2024-07-01 00:00:00", 12L), List.of(dated.get(51L).get("actuallyeffectdate"),
                ((Number) dated.get(51L).get("probtionperiod")).longValue()));
        // Bill 52 gets no effective date, and bill 53 is not saved at all.
        assertTrue(dated.get(52L).get("actuallyeffectdate") == null && !dated.containsKey(53L));

        // by batch id: the rows of batch 600, not the row whose own id is 600
        Map<Object, Map<String, Object>> byBatch = saved(Scenarios.file("disp/D4-batch-status"), "soecadm_waitdisp");
        assertEquals(List.of(51L, 52L), byBatch.keySet().stream().sorted().toList());
        // Every row of batch 600 moves to status 1.
        assertTrue(byBatch.values().stream().allMatch(w -> "1".equals(w.get("activitystatus"))));

        Map<Object, Map<String, Object>> discarded = saved(Scenarios.file("disp/D4-discard"), "soecadm_waitdisp");
        assertEquals(List.of(51L, 52L), discarded.keySet().stream().sorted().toList());
        // Discarding sets status A on both rows.
        assertTrue(discarded.values().stream().allMatch(w -> "A".equals(w.get("activitystatus"))));

        // The empty scenario saves nothing.
        assertEquals(Map.of(), Scenarios.file("disp/D4-empty").get("changed"));
    }
}
