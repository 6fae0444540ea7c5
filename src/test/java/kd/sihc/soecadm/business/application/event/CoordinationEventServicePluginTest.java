package kd.sihc.soecadm.business.application.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

class CoordinationEventServicePluginTest {

    @Test
    void coordinatesQuitPartTimeEndTransferAndOnboardingRecords() {
        Map<String, Object> report = Scenarios.file("event/T5-change-records");
        assertEquals(3001L, ((Number) Scenarios.result(report)).longValue());
        // every record logged and finished under the lock
        assertEquals(List.of("1", "1", "1", "1"), Scenarios.saved(report, "soebs_eventlog").stream()
                .map(r -> r.get("eventstatus")).collect(Collectors.toList()));
        assertEquals(1, Scenarios.log(report, "lock").size());
        // quit: the registration is terminated and the relation disabled at the contract end
        Map<String, Object> reg = Scenarios.saved(report, "soecadm_appremreg").get(0);
        assertEquals(List.of("D", "2"), List.of(reg.get("appremstatus"), reg.get("validstatus")));
        Map<Object, Map<String, Object>> rels = Scenarios.saved(report, "hrpi_appointremoverel").stream()
                .collect(Collectors.toMap(r -> r.get("id"), r -> r));
        assertEquals("2", rels.get(901L).get("businessstatus"));
        // transfer in: the bill's relation moves to the new post relation
        assertEquals(814L, rels.get(903L).get("empposrel"));
        // onboarding without a matching relation: one is created from the bill
        assertTrue(rels.values().stream().anyMatch(r -> "DISP-4".equals(r.get("appointdispatchnumber"))));
        // write-backs and filings with the branch codes
        assertEquals(List.of("5", "9", "7", "1"), Scenarios.log(report, "soebs.cadre.writeback").stream()
                .map(d -> d.get(1)).collect(Collectors.toList()));
        assertEquals(List.of("5", "9", "7", "1"), Scenarios.log(report, "soebs.cadre.filing").stream()
                .map(d -> d.get(1)).collect(Collectors.toList()));

        Map<String, Object> off = Scenarios.file("event/T5-switch-off");
        assertNull(Scenarios.result(off));
        assertEquals(Map.of(), off.get("changed"));
        Map<String, Object> empty = Scenarios.file("event/T5-empty-source");
        assertEquals(3003L, ((Number) Scenarios.result(empty)).longValue());
        assertEquals(Map.of(), empty.get("changed"));
    }
}
