/*
 * An investigation record is filled from the democratic evaluation of its registration, and the
 * record is read from the first scenario argument after the call has run. A finished evaluation
 * copies the tallies, persons and external evaluators of the person's result row and sets flags in
 * both the record and the view. An open evaluation leaves the tallies untouched, and the activity
 * hook saves one new record with no evaluation link.
 */
package kd.sihc.soecadm.business.domain.investireport.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** A7: an investigation record filled from the democratic evaluation of its registration. */
class InvRecordDomainServiceTest {

    /**
     * The record under test is the first args entry, inspected after the scenario ran.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> record(Map<String, Object> report) {
        return (Map<String, Object>) ((List<Object>) report.get("args")).get(0);
    }

    @SuppressWarnings("unchecked")
    @Test
    void copiesTheResultRowOfItsPersonOnceTheEvaluationIsFinished() {
        Map<String, Object> report = Scenarios.file("activity/A7-real-name");
        Map<String, Object> rec = record(report);
        assertEquals(List.of(20L, 2L, 8L, 9L, 1L), List.of(rec.get("demparnum"), rec.get("demabstention"),
                rec.get("demexcellent"), rec.get("demcompetent"), rec.get("dembascom")));
        // demincom is expected to stay null here, while the other tallies are set.
        assertNull(rec.get("demincom"));
        assertEquals(List.of(true, true, "1"), List.of(rec.get("demappr"), rec.get("demevaloverwrite"), rec.get("setexternaleval")));
        List<Map<String, Object>> persons = (List<Map<String, Object>>) rec.get("mulpersonfield");
        assertEquals(List.of(5001L, 5002L), List.of(persons.get(0).get("fbasedataid"), persons.get(1).get("fbasedataid")));
        List<Map<String, Object>> ext = (List<Map<String, Object>>) rec.get("extevaluatorentity");
        assertEquals(List.of("Out A", "Out B"), List.of(ext.get(0).get("extname"), ext.get(1).get("extname")));
        assertEquals("222", ext.get(1).get("exttelephone"));
        Map<String, Object> view = (Map<String, Object>) report.get("view");
        // The external-evaluation flag on the record is mirrored both in the page cache under
        // changeSetExternalEval and in the view model.
        assertEquals("1", ((Map<String, Object>) view.get("pageCache")).get("changeSetExternalEval"));
        assertEquals("1", ((Map<String, Object>) view.get("model")).get("setexternaleval"));

        // an evaluation that is not finished yet leaves the tallies as they are
        Map<String, Object> open = record(Scenarios.file("activity/A7-eval-open"));
        assertEquals(List.of(3L, true, false), List.of(open.get("demexcellent"), open.get("demappr"), open.get("demevaloverwrite")));
        // demparnum never appears in the open-evaluation record, which shows that nothing was
        // copied from the result row.
        assertFalse(open.containsKey("demparnum"));

        // the activity hook assembles a new record: no relation to an evaluation, so no votes
        List<Map<String, Object>> saved = Scenarios.saved(Scenarios.file("activity/A7-activity-hook"), "soecadm_invrecord");
        // The hook saves exactly one soecadm_invrecord row.
        assertEquals(1, saved.size());
        Map<String, Object> hook = saved.get(0);
        // relationdemeval "0" marks no evaluation link, and the first position entry carries
        // instance 3001.
        assertEquals(List.of("0", "0", 3001L), List.of(hook.get("setexternaleval"), hook.get("relationdemeval"),
                ((List<Map<String, Object>>) hook.get("perpositionentity")).get(0).get("instanceid")));
        assertNull(hook.get("demexcellent"));
    }
}
