/*
 * Checks that stopping registrations stops their evaluation persons and terminates only evaluation
 * bills left with no running person. The stop scenario must finish without error and save every
 * affected person with status 2. It must end bills 1 and 4 with status 4 and an explanation, set
 * task 501 to D, and make exactly one remote call. A registration with no evaluation persons must
 * write nothing.
 */
package kd.sihc.soecadm.business.application.service.demeval.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** E3: the evaluations of stopped registrations are stopped. */
class DemEvalPerApplicationServiceImplTest {

    private static List<Object> ids(Map<String, Object> report, String entity) {
        // Ids are kept in saved order, so the expected lists also fix the order of the saves.
        return Scenarios.saved(report, entity).stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void stopsPersonsAndTerminatesFullyStoppedEvaluations() {
        Map<String, Object> report = Scenarios.file("demeval/E3-stop");
        assertNull(Scenarios.error(report));
        assertEquals(List.of(11L, 12L, 14L, 15L, 16L, 17L), ids(report, "soecadm_demevalper"));
        Scenarios.saved(report, "soecadm_demevalper").forEach(p -> assertEquals("2", p.get("activitystatus")));
        // bill 2 still has a running person, bill 3 has not started: only 1 and 4 end
        assertEquals(List.of(1L, 4L), ids(report, "soecadm_demeval"));
        Map<String, Object> bill = Scenarios.saved(report, "soecadm_demeval").get(0);
        // The bill and its task must carry the same termination explanation text.
        assertEquals(List.of("4", "任免登记已终止"), List.of(bill.get("evaltaskstatus"), bill.get("terminationexplain")));
        Map<String, Object> task = Scenarios.saved(report, "soeem_evaltask").get(0);
        assertEquals(List.of(501L, "D", "任免登记已终止"), List.of(task.get("id"), task.get("taskstatus"), task.get("terminationexplain")));
        // Exactly one remote log entry for the whole stop.
        assertEquals(1, Scenarios.log(report, "remote").size());
    }

    @Test
    void registrationWithoutEvaluationPersonsChangesNothing() {
        Map<String, Object> report = Scenarios.file("demeval/E3-no-persons");
        assertNull(Scenarios.error(report));
        assertEquals(Map.of(), report.get("changed"));
    }
}
