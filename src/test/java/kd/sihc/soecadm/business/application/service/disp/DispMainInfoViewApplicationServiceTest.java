/*
 * Checks that the declaration scenario copies declaration rows onto the pending-dispatch bills and
 * their child bills without error. Position, position name and department reach the first rows,
 * and an empty post pattern leaves the job field out. The authorized-organization log must hold
 * one pair of 701 and department 71, and the record's position name joins company, department and
 * position.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** D3: declaration rows copied onto the pending-dispatch bills and the child bills. */
@SuppressWarnings("unchecked")
class DispMainInfoViewApplicationServiceTest {

    @Test
    void declarationRowsReachPendingAndChildBills() {
        Map<String, Object> report = Scenarios.file("dispatch/D3-declaration-effect");
        assertNull(Scenarios.error(report));
        List<Map<String, Object>> waits = Scenarios.saved(report, "soecadm_waitdisp");
        // only the appointment row gets a position name
        assertEquals("Dept AHead", waits.get(0).get("apositionname"));
        assertNull(waits.get(1).get("apositionname"));
        // position is stored as an entity map, and only its id 81 is checked.
        assertEquals(81L, ((Map<String, Object>) waits.get(0).get("position")).get("id"));
        List<Map<String, Object>> apprems = Scenarios.saved(report, "soecadm_apprem");
        assertEquals(71L, ((Map<String, Object>) apprems.get(0).get("department")).get("id"));
        // an empty post pattern copies no post
        assertEquals(List.of(false, false), List.of(waits.get(1).containsKey("job"), apprems.get(1).containsKey("job")));
        assertEquals(List.of(List.of(701L, 71L)), Scenarios.log(report, "soebs.appediform.authorg"));
        assertEquals("Co ADept AHead", Scenarios.saved(report, "soecadm_appremrec").get(0).get("apositionname"));
    }
}
