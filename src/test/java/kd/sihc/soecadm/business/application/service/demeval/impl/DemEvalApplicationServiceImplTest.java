package kd.sihc.soecadm.business.application.service.demeval.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** E1: democratic evaluation bills started, completed, adjusted, terminated and deleted through the
 * evaluation gateway, with the bill and its persons written back. */
@SuppressWarnings("unchecked")
class DemEvalApplicationServiceImplTest {

    private static final String APP = "kd.sihc.soecadm.business.application.service.demeval.impl.DemEvalApplicationServiceImpl#";
    private static final String RUNNING = "demevalbill/E1-terminate";

    private static Map<Object, Object> persons(Map<String, Object> report, String field) {
        return Scenarios.saved(report, "soecadm_demevalper").stream().collect(Collectors.toMap(p -> p.get("id"), p -> p.get(field)));
    }

    private static List<Object> notes(Map<String, Object> report) {
        return Scenarios.log(report, "ui.notification").stream().map(n -> n.get(2)).collect(Collectors.toList());
    }

    @Test
    void evaluationBillActions() {
        Map<String, Object> view = Scenarios.file("demevalbill/E1-view-real");
        long taskId = (Long) Scenarios.saved(view, "soeem_evaltask").get(0).get("id");
        Map<String, Object> bill = Scenarios.saved(view, "soecadm_demeval").get(0);
        assertEquals(taskId, ((Map<String, Object>) bill.get("evaltask")).get("id"));
        assertEquals(Map.of(11L, "3", 12L, "3", 13L, "0"), persons(view, "activitystatus"));
        assertEquals(Map.of(11L, "DE1", 12L, "DE1", 13L, ""), persons(view, "demevalno"));
        assertEquals(List.of(List.of("soecadm_evaltaskview", "evalTaskIdsession-1001", taskId)),
                Scenarios.log(view, "appCache.put").subList(0, 1));

        Map<String, Object> complete = Scenarios.file("demevalbill/E1-complete");
        Map<String, Object> done = Scenarios.saved(complete, "soecadm_demeval").get(0);
        assertEquals("3", done.get("evaltaskstatus"));
        Map<String, Object> result = ((List<Map<String, Object>>) done.get("evalrealentry")).get(0);
        assertEquals("[2, 1, 90]", String.valueOf(List.of(result.get("totalevalnum"), result.get("waiverevalnum"), result.get("totalscore"))));
        // the stopped person (12) is left out, the running one (11) passes its task
        assertEquals(Map.of(11L, "1"), persons(complete, "activitystatus"));
        assertEquals(List.of(List.of("consent", 901L, "同意")), Scenarios.log(complete, "activity task"));
        assertEquals("C", Scenarios.saved(complete, "soeem_evaltask").get(0).get("taskstatus"));

        Map<String, Object> ter = Scenarios.file(RUNNING);
        assertEquals(List.of("4", "Position withdrawn"), List.of(Scenarios.saved(ter, "soecadm_demeval").get(0).get("evaltaskstatus"),
                Scenarios.saved(ter, "soecadm_demeval").get(0).get("terminationexplain")));
        assertEquals(Map.of(11L, "0"), persons(ter, "activitystatus"));
        assertEquals("D", Scenarios.saved(ter, "soeem_evaltask").get(0).get("taskstatus"));
        assertEquals(List.of("终止民主测评成功。"), notes(ter));
        // a task that has already ended: only a tip, nothing saved
        Map<String, Object> ended = Scenarios.fileWith(RUNNING, "{\"args\": [{\"$load\": \"soecadm_demeval\", \"id\": 2}, \"$view\"]}");
        assertEquals(List.of("evaluation task Evaluation B has already ended"), notes(ended));
        assertTrue(((Map<?, ?>) ended.get("changed")).isEmpty());

        Map<String, Object> adjust = Scenarios.fileWith(RUNNING, "{\"call\": \"" + APP + "adjEndDate\"}");
        assertEquals("2024-06-30 00:00:00", Scenarios.saved(adjust, "soecadm_demeval").get(0).get("planenddate"));
        assertEquals("2024-06-30 00:00:00", Scenarios.saved(adjust, "soeem_evaltask").get(0).get("planenddate"));

        Map<String, Object> delete = Scenarios.fileWith(RUNNING, "{\"call\": \"" + APP + "delDemEval\", \"args\": "
                + "[[{\"$load\": \"soecadm_demeval\", \"id\": 1}, {\"$load\": \"soecadm_demeval\", \"id\": 2}]]}");
        assertEquals(List.of(501L, 502L), Scenarios.deleted(delete, "soeem_evaltask"));
        assertEquals(Map.of(11L, "0", 12L, "1", 13L, "0"), persons(delete, "activitystatus"));
        assertEquals(Map.of(11L, 0L, 12L, 0L, 13L, 0L), persons(delete, "demevalid"));
    }
}
