package kd.sihc.soecadm.business.domain.personnelaffairs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

@SuppressWarnings("unchecked")
class AppRemAffairsServiceTest {

    private static List<Object> ids(List<Map<String, Object>> rows) {
        return rows.stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void savesTheBuiltAffairsAndSubmitsTheFirstCrossCheckAffair() {
        List<Map<String, Object>> saved = Scenarios.saved(Scenarios.file("affairs/P1-save-bills"), "soecadm_araffair");
        assertEquals(2, saved.size());
        // statuses are forced whatever the map says; numbers come from the code rule
        assertEquals(List.of("A", "A", 1010L), List.of(saved.get(1).get("billstatus"),
                saved.get(1).get("auditstatus"), saved.get(1).get("ba_po_posstatus")));
        assertTrue(saved.get(1).get("billno").toString().startsWith("ARAFFAIR"));
        assertEquals(101320L, ((Number) saved.get(1).get("affaction")).longValue());
        assertNull(Scenarios.result(Scenarios.file("affairs/P1-save-empty")));

        Map<String, Object> cross = Scenarios.file("affairs/P1-submit-cross");
        assertEquals(List.of(List.of(2L)), Scenarios.log(cross, "operate").stream().map(o -> o.get(2)).collect(Collectors.toList()));
        assertEquals(List.of(2L), ids(Scenarios.saved(cross, "soecadm_araffair")));
    }

    @Test
    void changesAndReadsTheAffairsOfARegistrationOrPerson() {
        // waiting, not syncing affairs of registrations 201 and 202 are stopped
        Map<String, Object> term = Scenarios.file("affairs/P2-terminate-regs");
        assertEquals(List.of(1L, 4L), ids(Scenarios.saved(term, "soecadm_araffair")));
        assertEquals(List.of("2", "2"), ((List<Map<String, Object>>) Scenarios.result(term)).stream()
                .map(r -> r.get("validstatus")).collect(Collectors.toList()));
        // the terminate operation gets only submitted bills
        assertEquals(List.of(1L, 3L), Scenarios.log(Scenarios.file("affairs/P2-terminate-bills"), "operate").get(0).get(2));
        // back to waiting: post on duty, effective date the removal date, else the appointment date
        List<Map<String, Object>> wait = Scenarios.saved(Scenarios.file("affairs/P2-valid-wait"), "soecadm_araffair");
        assertEquals(List.of("2026-02-28 00:00:00", "2026-03-01 00:00:00", 1010L),
                List.of(wait.get(0).get("b_effectivedate"), wait.get(1).get("b_effectivedate"), wait.get(1).get("ba_po_posstatus")));
        assertEquals(List.of(2L), ids(Scenarios.saved(Scenarios.file("affairs/P2-sync-status"), "soecadm_araffair")));
        // look-ups: appointment (source 2) and removal (3) affairs by their bill ids; the removal with
        // the appoint-remove action and execute number 1 of a registration
        Map<String, Object> byBill = (Map<String, Object>) Scenarios.result(Scenarios.file("affairs/P2-lookup-appremids"));
        assertEquals(List.of("301", "302"), byBill.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(2L, ((Map<String, Object>) byBill.get("302")).get("id"));
        assertEquals(3L, ((Map<String, Object>) Scenarios.result(Scenarios.file("affairs/P2-lookup-regid"))).get("id"));
        // the core-HR check: a retire conflict without prompt text keeps only its type; an unhandled action, none
        List<Map<String, Object>> core = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("affairs/P2-corehr"));
        assertEquals(List.of(Map.of("msgType", "error")), core.get(0).get("checkResMsgs"));
        assertEquals(List.of(true, List.of()), List.of(core.get(1).get("checkResBoolen"), core.get(1).get("checkResMsgs")));
    }
}
