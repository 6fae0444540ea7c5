package kd.sihc.soecadm.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** The stop hooks of the activity bills: each stops its own bills of the registrations given (10 and 11). */
class ActivityBillStopHooksTest {

    private static Map<Object, Object> stopped(String hook, String entity) {
        return Scenarios.saved(Scenarios.file("activity/stop-" + hook), entity).stream()
                .collect(Collectors.toMap(b -> b.get("id"), b -> b.get("activitystatus")));
    }

    @Test
    void eachHookStopsTheBillsOfItsEntity() {
        // only pending bills (bill 3 is done, bill 4 belongs to registration 12)
        assertEquals(Map.of(1L, "2", 2L, "2"), stopped("announce", "soecadm_announce"));
        assertEquals(Map.of(1L, "2", 2L, "2"), stopped("invrecord", "soecadm_invrecord"));
        assertEquals(Map.of(1L, "2", 2L, "2"), stopped("subcheck", "soecadm_complaintrep"));
        // every bill of the registrations, done ones too
        assertEquals(Map.of(1L, "2", 2L, "2", 3L, "2"), stopped("convo", "soecadm_convo"));
        assertEquals(Map.of(1L, "2", 2L, "2", 3L, "2"), stopped("pubper", "soecadm_pubper"));
        // the factory reaches the sub-check services by entity
        assertEquals("ComplaintRepDomainService",
                ActivityBillCommonServiceFactory.getService("soecadm_complaintrep").getClass().getSimpleName());
    }
}
