/*
 * Checks one run of the personnel-affairs effect scenario against its report. The separate-line
 * affairs must be saved as valid, together with their appointment and removal records and relation
 * rows. The integrated affair must be marked syncing and handed to exactly one logged operate
 * call. Affairs 4 and 5 must not be saved at all.
 */
package kd.sihc.soecadm.business.task.personnelaffairs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

class PersonnelAffairsEffectTaskTest {

    @Test
    void appliesSeparateLineAffairsAndHandsTheOthersToTheSync() {
        Map<String, Object> report = Scenarios.file("affairs/T1-effect");
        // Keyed by id so each affair can be checked by number; toMap throws on a repeated id,
        // which would mean the run saved one affair twice.
        Map<Object, Map<String, Object>> affairs = Scenarios.saved(report, "soecadm_araffair").stream()
                .collect(Collectors.toMap(a -> a.get("id"), a -> a));
        // 4 is already syncing, 5 (a removal) has no removal date: both left alone
        assertEquals(List.of(1L, 2L, 3L), affairs.keySet().stream().sorted().collect(Collectors.toList()));
        // separate line: applied here and done
        assertEquals(List.of("1", "1"), List.of(affairs.get(1L).get("validstatus"), affairs.get(2L).get("validstatus")));
        assertTrue(Scenarios.saved(report, "soecadm_apprem").stream().allMatch(a -> "1".equals(a.get("validstatus"))));
        List<Map<String, Object>> rels = Scenarios.saved(report, "hrpi_appointremoverel");
        // Relation 902 must end with status 2 and carry the dismissal number, and some row for
        // position relation 801 must have status 1.
        assertTrue(rels.stream().anyMatch(r -> Long.valueOf(902).equals(r.get("id")) && "2".equals(r.get("businessstatus"))
                && "D-9".equals(r.get("dismissdispatchnymber"))));
        assertTrue(rels.stream().anyMatch(r -> Long.valueOf(801).equals(r.get("empposrel")) && "1".equals(r.get("businessstatus"))));
        assertEquals("North CoFinanceManager", Scenarios.saved(report, "soecadm_appremrec").get(0).get("apositionname"));
        // integrated: syncing, handed to the platform's sync operation
        assertEquals("1", affairs.get(3L).get("affresult"));
        List<List<Object>> ops = Scenarios.log(report, "operate");
        assertEquals(1, ops.size());
        // In each operate entry, detail 0 is the operation key and detail 2 the list of ids it ran
        // on.
        assertEquals(List.of("submiteffectsync", List.of(3L)), List.of(ops.get(0).get(0), ops.get(0).get(2)));
    }
}
