/*
 * Drives the democratic evaluation bill actions through recorded scenario reports. For each action
 * it checks what is written back to the bill, its evaluation task and the evaluation persons, and
 * what appears in the notification, cache, message, remote and rollback logs. Variants come from
 * Scenarios.fileWith, which takes a base scenario plus a JSON fragment replacing the called
 * method, its args or the loaded data, so one fixture serves several calls. The three tests cover
 * the bill actions, adjusting evaluation relations in real-name and anonymous mode, and the
 * progress queries.
 */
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

    /**
     * Prefix of the call target: a method name appended after # selects which application method a
     * variant scenario runs.
     */
    private static final String APP = "kd.sihc.soecadm.business.application.service.demeval.impl.DemEvalApplicationServiceImpl#";
    private static final String RUNNING = "demevalbill/E1-terminate";
    private static final String ADJUST = "demevalbill/E1-adjust-real";
    private static final String ANON = "demevalbill/E1-adjust-anon";

    private static Map<Object, Object> persons(Map<String, Object> report, String field) {
        // Maps each saved evaluation person's id to one field. Collectors.toMap throws on a
        // duplicate id, so a person saved twice in one report fails the test.
        return Scenarios.saved(report, "soecadm_demevalper").stream().collect(Collectors.toMap(p -> p.get("id"), p -> p.get(field)));
    }

    private static List<Object> notes(Map<String, Object> report) {
        // Index 2 of a notification entry is the message text.
        return Scenarios.log(report, "ui.notification").stream().map(n -> n.get(2)).collect(Collectors.toList());
    }

    @Test
    void evaluationBillActions() {
        Map<String, Object> view = Scenarios.file("demevalbill/E1-view-real");
        // The id of the first saved evaluation task, which the bill must reference and the first
        // cache put must store.
        long taskId = (Long) Scenarios.saved(view, "soeem_evaltask").get(0).get("id");
        Map<String, Object> bill = Scenarios.saved(view, "soecadm_demeval").get(0);
        assertEquals(taskId, ((Map<String, Object>) bill.get("evaltask")).get("id"));
        // Persons 11 and 12 get status 3 and bill number DE1, while 13 ends at 0 with an empty
        // number.
        assertEquals(Map.of(11L, "3", 12L, "3", 13L, "0"), persons(view, "activitystatus"));
        assertEquals(Map.of(11L, "DE1", 12L, "DE1", 13L, ""), persons(view, "demevalno"));
        // Only the first cache put is compared; its key is evalTaskId followed by the session
        // part.
        assertEquals(List.of(List.of("soecadm_evaltaskview", "evalTaskIdsession-1001", taskId)),
                Scenarios.log(view, "appCache.put").subList(0, 1));

        Map<String, Object> complete = Scenarios.file("demevalbill/E1-complete");
        Map<String, Object> done = Scenarios.saved(complete, "soecadm_demeval").get(0);
        assertEquals("3", done.get("evaltaskstatus"));
        Map<String, Object> result = ((List<Map<String, Object>>) done.get("evalrealentry")).get(0);
        // The result values are wrapped in a list and printed, so they are compared by their text
        // rather than by boxed type.
        assertEquals("[2, 1, 90, 10]", String.valueOf(List.of(result.get("totalevalnum"), result.get("waiverevalnum"), result.get("totalscore"),
                result.get("indicatorevaltype"))));
        // the stopped person (12) is left out, the running one (11) passes its task
        assertEquals(Map.of(11L, "1"), persons(complete, "activitystatus"));
        // One consent entry for activity task 901 with the expected opinion text.
        assertEquals(List.of(List.of("consent", 901L, "同意")), Scenarios.log(complete, "activity task"));
        // Completion moves the evaluation task to status C.
        assertEquals("C", Scenarios.saved(complete, "soeem_evaltask").get(0).get("taskstatus"));
        // completing two bills at once writes the results of each
        Map<String, Object> second = Scenarios.saved(Scenarios.file("demevalbill/E1-complete-two"), "soecadm_demeval").stream()
                .filter(saved -> Long.valueOf(2L).equals(saved.get("id"))).findFirst().get();
        Map<String, Object> secondResult = ((List<Map<String, Object>>) second.get("evalrealentry")).get(0);
        assertEquals("[1, 80]", String.valueOf(List.of(secondResult.get("totalevalnum"), secondResult.get("totalscore"))));

        Map<String, Object> ter = Scenarios.file(RUNNING);
        // Termination sets status 4 and the explanation on the bill, resets the remaining person
        // to 0 and moves the task to D.
        assertEquals(List.of("4", "Position withdrawn"), List.of(Scenarios.saved(ter, "soecadm_demeval").get(0).get("evaltaskstatus"),
                Scenarios.saved(ter, "soecadm_demeval").get(0).get("terminationexplain")));
        assertEquals(Map.of(11L, "0"), persons(ter, "activitystatus"));
        assertEquals("D", Scenarios.saved(ter, "soeem_evaltask").get(0).get("taskstatus"));
        assertEquals(List.of("终止民主测评成功。"), notes(ter));
        // a task that has already ended: only a tip, nothing saved
        Map<String, Object> ended = Scenarios.fileWith(RUNNING, "{\"args\": [{\"$load\": \"soecadm_demeval\", \"id\": 2}, \"$view\"]}");
        assertEquals(List.of("evaluation task Evaluation B has already ended"), notes(ended));
        // An empty changed map means no entity was written.
        assertTrue(((Map<?, ?>) ended.get("changed")).isEmpty());

        // Same fixture with the call redirected to adjEndDate; the new plan end date must reach
        // both the bill and its task.
        Map<String, Object> adjust = Scenarios.fileWith(RUNNING, "{\"call\": \"" + APP + "adjEndDate\"}");
        assertEquals("2024-06-30 00:00:00", Scenarios.saved(adjust, "soecadm_demeval").get(0).get("planenddate"));
        assertEquals("2024-06-30 00:00:00", Scenarios.saved(adjust, "soeem_evaltask").get(0).get("planenddate"));

        Map<String, Object> delete = Scenarios.fileWith(RUNNING, "{\"call\": \"" + APP + "delDemEval\", \"args\": "
                + "[[{\"$load\": \"soecadm_demeval\", \"id\": 1}, {\"$load\": \"soecadm_demeval\", \"id\": 2}]]}");
        // Deleting bills 1 and 2 deletes their tasks 501 and 502, in that order.
        assertEquals(List.of(501L, 502L), Scenarios.deleted(delete, "soeem_evaltask"));
        assertEquals(Map.of(11L, "0", 12L, "1", 13L, "0"), persons(delete, "activitystatus"));
        // Every person's demevalid becomes 0L. Person 12 keeps status 1, while 11 and 13 end at 0.
        assertEquals(Map.of(11L, 0L, 12L, 0L, 13L, 0L), persons(delete, "demevalid"));
    }

    @Test
    void evaluationRelationsAdjusted() {
        Map<String, Object> real = Scenarios.file(ADJUST);
        // Relation rows of the saved task, flattened below to objtype/objid/evaluatorid=evalstatus
        // strings in saved order.
        List<Map<String, Object>> rels = (List<Map<String, Object>>) Scenarios.saved(real, "soeem_evaltask").get(0).get("relationentry");
        // Sun and Zhou are no longer evaluators, Li keeps the answer given, the new pairs are pending
        assertEquals(List.of("1/301/7=1", "1/301/8=0", "2/52/8=0", "2/52/31=0"), rels.stream()
                .map(r -> r.get("objtype") + "/" + r.get("objid") + "/" + r.get("evaluatorid") + "=" + r.get("evalstatus")).collect(Collectors.toList()));
        // A single message for task 501 carries its list of names, and the order of the names
        // matters.
        assertEquals(List.of(List.of("soecadm", 501L, List.of("Wang", "Zhao"))), Scenarios.log(real, "message"));
        assertEquals(Map.of(12L, "DE1"), persons(real, "demevalno"));
        assertEquals(List.of("保存成功。", "调整评价关系成功。"), notes(real));
        // Replacing the data with only bill 1 gives the does-not-exist tip for task 501 and no
        // writes.
        Map<String, Object> missing = Scenarios.fileWith(ADJUST, "{\"data\": {\"soecadm_demeval\": [{\"id\": 1}]}}");
        assertEquals(List.of("evaluation task 501 does not exist"), notes(missing));
        assertTrue(((Map<?, ?>) missing.get("changed")).isEmpty());

        Map<String, Object> anon = Scenarios.file(ANON);
        // the stopped person (14) is not added, the removed one (11) is unlinked; no call to the evaluation application
        assertEquals(Map.of(11L, "0", 12L, "3", 13L, "3"), persons(anon, "activitystatus"));
        Map<String, Object> bill = Scenarios.saved(anon, "soecadm_demeval").get(0);
        // Five values printed as one list: the joined person names, the evaluator maximum 3, the
        // external evaluation flag 1, each result entry's empposorgrelid, and the first external
        // evaluator's name.
        assertEquals("[Wu,Qian, 3, 1, [0, 302], Zhao]", String.valueOf(List.of(bill.get("allpersonnames"), bill.get("evaluatornummax"),
                bill.get("setexternaleval"), ((List<Map<String, Object>>) bill.get("evalrealentry")).stream().map(e -> e.get("empposorgrelid"))
                        .collect(Collectors.toList()), ((List<Map<String, Object>>) bill.get("extevaluatorentity")).get(0).get("extname"))));
        // The anonymous run must leave the remote log empty.
        assertTrue(Scenarios.log(anon, "remote").isEmpty());
        // no external scope given: the failure is logged and the person already saved is rolled back
        Map<String, Object> failed = Scenarios.fileWith(ANON, "{\"args\": [\"$view\", {\"$load\": \"soecadm_demeval\", \"id\": 1}, "
                + "[{\"evalObjType\": \"2\", \"outEvalObjId\": 52}], [], [], null]}");
        assertTrue(((Map<?, ?>) failed.get("changed")).isEmpty());
        assertEquals(1, Scenarios.log(failed, "tx.rollback").size());
    }

    @Test
    void evaluationProgress() {
        // Shared args suffix (bill 1 loaded, then the view) that each call below appends to its
        // own method name.
        String bill = ", \"args\": [{\"$load\": \"soecadm_demeval\", \"id\": 1}, \"$view\"]}";
        Map<String, Object> incomplete = Scenarios.fileWith(ADJUST, "{\"call\": \"" + APP + "getIncompleteEvaluator\"" + bill);
        // Incomplete evaluators come back as names wrapped in curly quotes, together with success
        // false.
        assertEquals(Map.of("success", false, "result", List.of("“Sun”", "“Zhou”")), Scenarios.result(incomplete));
        Map<String, Object> anon = Scenarios.fileWith(ADJUST, "{\"call\": \"" + APP + "getAnonIncompleteEvaluator\"" + bill);
        // The anonymous query returns only success false, with no result key.
        assertEquals(Map.of("success", false), Scenarios.result(anon));
        Map<String, Object> track = Scenarios.fileWith(ADJUST, "{\"call\": \"" + APP + "showEvalTaskFormHandle\"" + bill);
        assertEquals("soecadm_evaltracklist", ((Map<?, ?>) Scenarios.result(track)).get("form"));
        Map<?, ?> shown = (Map<?, ?>) Scenarios.log(track, "ui.showForm").get(0).get(1);
        // The track list form is opened with a caption ending in the bill number DE1 and with task
        // 501 as taskid.
        assertEquals(List.of("民主测评-DE1", Map.of("taskid", 501L)), List.of(shown.get("caption"), shown.get("customParams")));
    }
}
