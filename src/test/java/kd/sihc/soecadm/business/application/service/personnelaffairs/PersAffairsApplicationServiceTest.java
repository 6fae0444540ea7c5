package kd.sihc.soecadm.business.application.service.personnelaffairs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

class PersAffairsApplicationServiceTest {

    @SuppressWarnings("unchecked")
    @Test
    void listsPerPersonTheConflictsWithTheirOtherPendingChanges() {
        List<Map<String, Object>> res = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("affairs/P4-overlap"));
        assertEquals(3, res.size());
        // Li Lei: submitted quit (error) and saved transfer-out (warn); the unknown action gives no message
        List<Map<String, Object>> msgs = (List<Map<String, Object>>) res.get(0).get("msgs");
        assertEquals(List.of("error", "warn"), List.of(msgs.get(0).get("msgType"), msgs.get(1).get("msgType")));
        assertEquals("Li Lei has a pending quit bill PC-Q1, so the appointment registration cannot go on", msgs.get(0).get("msgInfo"));
        assertEquals("Li Lei has a pending transfer bill PC-T1; check the appointment registration", msgs.get(1).get("msgInfo"));
        // Han Mei has no pending change; Wang Fang's only bill is closed and her missing bill number becomes ""
        assertEquals(List.of(), res.get(1).get("msgs"));
        assertEquals(List.of(), res.get(2).get("msgs"));
        assertEquals("", res.get(2).get("billNo"));
    }
}
