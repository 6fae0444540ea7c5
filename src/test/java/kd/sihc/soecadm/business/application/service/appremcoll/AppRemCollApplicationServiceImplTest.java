/*
 * Runs four separate summary scenarios (build, finish, complete, end) and checks the
 * soecadm_appremcoll and soecadm_araffair rows they save. Finish is the richest case: it covers a
 * removal, a part-time appointment and a main appointment that must wait behind the removal of the
 * same person, while a fourth line fits no strategy and produces no affair.
 */
package kd.sihc.soecadm.business.application.service.appremcoll;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

class AppRemCollApplicationServiceImplTest {

    /**
     * Keys rows by id so that the checks do not depend on save order. toMap throws on a duplicate
     * id.
     */
    private static Map<Object, Map<String, Object>> byId(List<Map<String, Object>> rows) {
        return rows.stream().collect(Collectors.toMap(r -> r.get("id"), r -> r));
    }

    @SuppressWarnings("unchecked")
    @Test
    void buildsFinishesCompletesAndEndsTheHandlingSummary() {
        // one summary per line except the outsider's
        List<Map<String, Object>> init = Scenarios.saved(Scenarios.file("summary/P3-init"), "soecadm_appremcoll");
        // The order here is the save order; appremid 303 is missing because the outsider's line
        // gets no summary.
        assertEquals(List.of(301L, 302L, 304L), init.stream().map(c -> c.get("appremid")).collect(Collectors.toList()));
        assertEquals(List.of("1", "North CoFinanceManager(Mid-level)", "2026-12-20 00:00:00", "DISP-2026-01", "0"),
                List.of(init.get(0).get("type"), init.get(0).get("apositionname"), init.get(0).get("effectdate"),
                        init.get(0).get("dispbatchnumber"), init.get(0).get("isacrpersonnel")));
        // The department is saved as a nested reference, so its id is read from inside the map.
        assertEquals(32L, ((Map<String, Object>) init.get(1).get("tdepartment")).get("id"));

        // removal with a temporary post (RemCollStrategy), part-time appointment (NotMainAppCollStrategy),
        // main appointment after that removal (InnerMainAppCollStrategy); the outsider fits no strategy
        Map<String, Object> finish = Scenarios.file("summary/P3-finish");
        assertEquals("200", ((Map<String, Object>) Scenarios.result(finish)).get("code"));
        Map<Object, Map<String, Object>> affairs = byId(Scenarios.saved(finish, "soecadm_araffair"));
        // Comparing String.valueOf of the list makes Integer and Long values in the report compare
        // equal, since only their printed digits count.
        assertEquals("[101330, 1, 32, 1, 1]", String.valueOf(List.of(affairs.get(701L).get("affaction"),
                affairs.get(701L).get("isapphang"), affairs.get(701L).get("ba_department"), affairs.get(701L).get("executenum"),
                affairs.get(701L).get("affresult"))));
        assertEquals("[1, 1]", String.valueOf(List.of(affairs.get(702L).get("executenum"), affairs.get(702L).get("affresult"))));
        // the appointment waits behind the removal of the same person (execute number 2)
        assertEquals("[101330, 2, 0, 0]", String.valueOf(List.of(affairs.get(703L).get("affaction"),
                affairs.get(703L).get("executenum"), affairs.get(703L).get("validstatus"), affairs.get(703L).get("affresult"))));
        // The third argument of the first logged operate call lists the affairs run right away:
        // 701 and 702, not 703, which is still waiting.
        assertEquals(List.of(701L, 702L), Scenarios.log(finish, "operate").get(0).get(2));

        Map<Object, Map<String, Object>> compl = byId(Scenarios.saved(Scenarios.file("summary/P3-compl"), "soecadm_appremcoll"));
        // The keys are sorted because the map from byId has no defined order; only 601 and 603 are
        // saved in this scenario.
        assertEquals(List.of(601L, 603L), compl.keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals("1", compl.get(603L).get("status"));

        Map<Object, Map<String, Object>> term = byId(Scenarios.saved(Scenarios.file("summary/P3-term"), "soecadm_appremcoll"));
        assertEquals(List.of(601L, 602L, 604L), term.keySet().stream().sorted().collect(Collectors.toList()));
        // Row 601 ends with status and validstatus both "2", while 602 keeps status "1" but has
        // validstatus "2".
        assertEquals(List.of("2", "2", "1", "2"), List.of(term.get(601L).get("status"), term.get(601L).get("validstatus"),
                term.get(602L).get("status"), term.get(602L).get("validstatus")));
    }
}
