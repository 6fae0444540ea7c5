/*
 * An evaluation task is taken through its lifecycle with recorded scenarios: it is created and the
 * saved soeem_evaltask row checked, its relations are adjusted, an already-ended task is
 * completed, and evaluation results are read back. A second test shows that a missing message
 * template stops the flow before any remote call or save. Each report is read through Scenarios
 * helpers for its error, result, saved rows and log entries.
 */
package kd.sihc.soecadm.business.domain.demeval.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** E2: evaluation tasks created, changed, ended and read through BesEvalService (stand-in soeem app). */
@SuppressWarnings("unchecked")
class DemEvalHandleDomainServiceImplTest {

    /**
     * Fails the test if the report carries any error, then returns the result cast to a map.
     */
    private static Map<String, Object> result(Map<String, Object> report) {
        assertEquals(null, Scenarios.error(report));
        return (Map<String, Object>) Scenarios.result(report);
    }

    /**
     * Projects one key out of each row in row order. rows is cast unchecked, so a non-list input
     * fails with ClassCastException.
     */
    private static List<Object> column(Object rows, String key) {
        return ((List<Map<String, Object>>) rows).stream().map(r -> r.get(key)).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void createsChangesEndsAndReadsTasks() {
        Map<String, Object> create = Scenarios.file("demeval/E2-create-real");
        assertEquals(true, result(create).get("success"));
        Map<String, Object> task = Scenarios.saved(create, "soeem_evaltask").get(0);
        // The id inside the result map must equal the saved task's id. Reading it through Number
        // lets the result hold any numeric type.
        assertEquals(((Number) ((Map<String, Object>) result(create).get("result")).get("id")).longValue(), task.get("id"));
        assertEquals(List.of(12L, 1003L, 1, 2, 1001L), List.of(task.get("adminorg"), task.get("evalscen"), task.get("allow"),
                task.get("processmode"), task.get("msgtemplateid")));
        assertEquals(List.of(301L, 52L), column(task.get("evalobjentry"), "objid"));
        assertEquals(List.of(7L, 8L, 91L, 92L), column(task.get("evaluatorentry"), "evaluatorid"));
        // Relation rows repeat evaluators across evaluation objects, so 7 and 91 appear twice
        // here, while the evaluator entry lists each id once.
        assertEquals(List.of(7L, 8L, 91L, 7L, 91L, 92L), column(task.get("relationentry"), "evaluatorid"));

        Map<String, Object> adjust = Scenarios.file("demeval/E2-adjust-relation");
        assertEquals(true, result(adjust).get("success"));
        // Exactly one message log entry is expected, carrying the app soecadm, id 501 and a
        // two-name list.
        assertEquals(List.of(List.of("soecadm", 501L, List.of("Zhou", "Qian"))), Scenarios.log(adjust, "message"));
        Object relations = Scenarios.saved(adjust, "soeem_evaltask").get(0).get("relationentry");
        // After the adjustment only the first relation has evalstatus "1"; the other three are
        // "0".
        assertEquals(List.of("1", "0", "0", "0"), column(relations, "evalstatus"));

        Map<String, Object> complete = Scenarios.file("demeval/E2-complete");
        // Completing an ended task returns success false with a message instead of throwing. The
        // next line shows the task is still saved with taskstatus C.
        assertEquals(Map.of("success", false, "message", "evaluation task Evaluation B has already ended"), result(complete));
        assertEquals("C", Scenarios.saved(complete, "soeem_evaltask").get(0).get("taskstatus"));

        Map<String, Object> read = Scenarios.file("demeval/E2-read-result");
        // The read results are taken from the first args map in the report, not from the call's
        // result: one evalrealentry row per evaluation object.
        List<Map<String, Object>> entries = (List<Map<String, Object>>) ((Map<String, Object>) ((List<Object>) read.get("args")).get(0)).get("evalrealentry");
        assertEquals(List.of(3, 2), column(entries, "totalevalnum"));
        assertEquals(List.of(1, 0), column(entries, "waiverevalnum"));
        // Scores are BigDecimal and equals compares scale, so the 50.00 ratio below would not
        // match 50.
        assertEquals(List.of(new BigDecimal("170"), new BigDecimal("85")), column(entries, "totalscore"));
        assertEquals(List.of("Good", "Fair"), column(entries.get(0).get("subperevalentity"), "optname"));
        assertEquals(new BigDecimal("50.00"), ((List<Map<String, Object>>) entries.get(0).get("subperevalentity")).get(0).get("optratio"));
    }

    @Test
    void noMessageTemplateForTheOrgStopsBeforeTheCall() {
        Map<String, Object> report = Scenarios.file("demeval/E2-no-template");
        assertEquals(Map.of("success", false, "message", "未找到符合条件的“消息模板”，无法“发起民主测评”。"), result(report));
        // No remote call is logged and no task row is saved, so the template check comes before
        // both.
        assertTrue(Scenarios.log(report, "remote").isEmpty());
        assertTrue(Scenarios.saved(report, "soeem_evaltask").isEmpty());
    }
}
