/*
 * Runs the process-ended scenario and checks which processing flags were cleared. Only
 * registration 1 is saved, with isprocess false. In the motion and talk-record sub-entries, the
 * rows of persons whose processing ended are cleared, while an open one keeps its flag. A second
 * run with the setting off must report no changed entities.
 */
package kd.sihc.soecadm.business.task.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

class ProcessUpdateStatusTaskTest {

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> bill, String card, String sub) {
        return (List<Map<String, Object>>) ((List<Map<String, Object>>) bill.get(card)).get(0).get(sub);
    }

    @Test
    void clearsTheFlagsOfPersonsWhoseProcessingHasEndedOnlyWhileTheSettingIsOn() {
        Map<String, Object> report = Scenarios.file("affairs/T2-process-ended");
        // registration 1: all records ended; 2: one still open; 3: no records
        List<Map<String, Object>> regs = Scenarios.saved(report, "soecadm_appremreg");
        assertEquals(1, regs.size());
        assertEquals(List.of(1L, false), List.of(regs.get(0).get("id"), regs.get(0).get("isprocess")));
        Map<String, Object> motion = Scenarios.saved(report, "soecadm_motionpre").get(0);
        List<Map<String, Object>> pj = rows(motion, "soecadm_motionpjcard", "mpsubentry");
        assertEquals(List.of(false, true), List.of(pj.get(0).get("isprocess"), pj.get(1).get("isprocess")));
        assertEquals(false, rows(motion, "soecadm_motmeetpjcard", "mmeetpsubentry").get(0).get("misprocess"));
        Map<String, Object> demrec = Scenarios.saved(report, "soecadm_demrecpre").get(0);
        assertEquals(false, rows(demrec, "soecadm_talkrecpjcard", "trecsubentry").get(0).get("tisprocess"));

        assertEquals(Map.of(), Scenarios.file("affairs/T2-switch-off").get("changed"));
    }
}
