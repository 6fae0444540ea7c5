/*
 * Drives the appointment-registration scenarios R1 to R10 from fixtures and reads back what each
 * run saved, deleted, logged or returned. R1 checks that submitting generates child bills
 * (soecadm_apprem) and affairs (soecadm_araffair). R2 checks the blocking conditions and their
 * messages, and R3 and R4 the status and termination updates. R7, R8 and R10 check the affairs
 * type, the position and resume texts, and the merged flow node. The helpers only reshape the
 * scenario report for the assertions.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

@SuppressWarnings("unchecked")
class AppRemRegJobsTest {

    /**
     * Fixtures for this class live under the appremreg folder.
     */
    private static Map<String, Object> run(String name) {
        return Scenarios.file("appremreg/" + name);
    }

    /**
     * Projects one field from every row in order, keeping nulls, so the result compares equal to a
     * List of expected values.
     */
    private static Object field(List<Map<String, Object>> rows, String field) {
        return rows.stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    /**
     * Reads allErrorInfo from the result map and returns the first message, or null when the list
     * is empty. A result without that key throws, because isEmpty is called on null.
     */
    private static String firstError(Map<String, Object> report) {
        List<Map<String, Object>> errors = (List<Map<String, Object>>) ((Map<String, Object>) Scenarios.result(report)).get("allErrorInfo");
        return errors.isEmpty() ? null : (String) errors.get(0).get("message");
    }

    /**
     * Returns the first saved soecadm_appremreg record and throws when none was saved, so use it
     * only where a save is expected.
     */
    private static Map<String, Object> reg(Map<String, Object> report) {
        return Scenarios.saved(report, "soecadm_appremreg").get(0);
    }

    @Test
    void r1SubmitGeneratesChildBillsAndAffairs() {
        // appoint, resubmitted: the current post is listed once, one child bill, affairs APPOINT + cross check
        Map<String, Object> appoint = run("R1-appoint");
        assertEquals(true, ((Map<String, Object>) Scenarios.result(appoint)).get("success"));
        assertEquals(1, ((List<?>) reg(appoint).get("ientryentity")).size());
        assertEquals("B", reg(appoint).get("appremstatus"));
        List<Map<String, Object>> apprem = Scenarios.saved(appoint, "soecadm_apprem");
        assertEquals(List.of("1"), field(apprem, "appremtype"));
        assertEquals(List.of(1L), field(apprem, "appremregid"));
        assertEquals(List.of(11L), field(apprem, "appremregentid"));
        assertEquals(List.of("2", "4"), field(Scenarios.saved(appoint, "soecadm_araffair"), "source"));
        assertEquals(1, Scenarios.saved(appoint, "hrcs_activitygroupins").size());

        // appoint + remove: the unconfirmed removal row gives no child bill and no affair
        Map<String, Object> both = run("R1-appoint-remove");
        List<Map<String, Object>> children = Scenarios.saved(both, "soecadm_apprem");
        // The removal child (type 2) comes first, then the two appointment children (type 1).
        assertEquals(List.of("2", "1", "1"), field(children, "appremtype"));
        assertEquals(71L, children.get(0).get("empposorgrelid"));
        // Three children give three affairs plus the trailing source 4, just as the single
        // appointment child above gives "2" plus "4".
        assertEquals(List.of("3", "2", "2", "4"), field(Scenarios.saved(both, "soecadm_araffair"), "source"));
        assertEquals(true, reg(both).get("isusecadrefile"));
        assertEquals(96L, ((Map<String, Object>) reg(both).get("cadrefile")).get("id"));
        // current posts after the change: the kept part-time post and the two appointments
        assertEquals(List.of(503L, 502L, 504L), field((List<Map<String, Object>>) reg(both).get("centryentity"), "cposition"));

        // remove: only the confirmed part-time post
        Map<String, Object> remove = run("R1-remove");
        // Only relation 72 gets a removal child bill.
        assertEquals(List.of(72L), field(Scenarios.saved(remove, "soecadm_apprem"), "empposorgrelid"));
        // A removal-only registration has no apositionname but does get rpositionname.
        assertNull(reg(remove).get("apositionname"));
        assertEquals("Co ADept CAdvisor", reg(remove).get("rpositionname"));
        assertEquals(List.of(501L), field((List<Map<String, Object>>) reg(remove).get("centryentity"), "cposition"));

        Map<String, Object> left = run("R1-left");
        // Submitting for this person fails with the first error, and no registration is saved.
        assertEquals("人员已离职，无法提交任免登记单。", firstError(left));
        assertTrue(Scenarios.saved(left, "soecadm_appremreg").isEmpty());
    }

    @Test
    void r2ChecksBlockWithTheCodesMessage() {
        Map<String, Object> main = run("R2-main");
        // The check returns true yet shows the conflict as a notification; index 2 of that log
        // entry is the shown text.
        assertEquals(true, Scenarios.result(main));
        assertEquals("该人员已存在流程中的“任免登记”，无法重复提交。", Scenarios.log(main, "ui.notification").get(0).get(2));
        Map<String, Object> empty = run("R2-main-empty");
        assertEquals("请至少添加一个拟任职信息。", Scenarios.log(empty, "ui.notification").get(0).get(2));

        // a pending quit bill stops the submit; the failed result carries the conflict
        Map<String, Object> cross = run("R2-cross-submit");
        assertEquals("Li Lei has a pending quit bill PC-1, no 任免登记 can be submitted.", firstError(cross));
        // No submit operation appears in the operate log, so the conflict stops the bill before
        // submit.
        assertTrue(Scenarios.log(cross, "operate").stream().noneMatch(d -> "submit".equals(d.get(0))));

        // the removal bill starts no process: tip shown and the generated bills removed
        Map<String, Object> flow = run("R2-flow");
        assertEquals(true, Scenarios.result(flow));
        assertEquals("未匹配到任免流程，请检查任免流程的启动条件。", Scenarios.log(flow, "ui.notification").get(0).get(2));
        // After the tip, children 61 and 62 are listed as deleted.
        assertEquals(List.of(61L, 62L), Scenarios.deleted(flow, "soecadm_apprem"));

        // Cross-check results come back per person in order: the first person has an error
        // message, the second has none.
        List<Map<String, Object>> res = (List<Map<String, Object>>) Scenarios.result(run("R2-crosses"));
        assertEquals(List.of("Li Lei", "Han Mei"), field(res, "personName"));
        assertEquals("error", ((List<Map<String, Object>>) res.get(0).get("msgs")).get(0).get("msgType"));
        assertEquals(List.of(), res.get(1).get("msgs"));
    }

    @Test
    void r3ChildStatusReachesRegistrationOnlyWhenAllSiblingsHaveIt() {
        Map<String, Object> effect = run("R3-effect");
        List<Map<String, Object>> regs = Scenarios.saved(effect, "soecadm_appremreg");
        // Only registration 1 is saved, with validstatus "1" and movestatus left null, and a
        // single terminate call for affair 71 carries ishasright "true".
        assertEquals(List.of(1L), field(regs, "id"));
        assertEquals("1", regs.get(0).get("validstatus"));
        assertNull(regs.get(0).get("movestatus"));
        assertEquals(List.of(List.of("terminate", "soecadm_araffair", List.of(71L), Map.of("ishasright", "true"))),
            Scenarios.log(effect, "operate"));

        List<Map<String, Object>> wait = Scenarios.saved(run("R3-validwait"), "soecadm_appremreg");
        assertEquals(List.of(1L), field(wait, "id"));
        assertEquals("0", wait.get(0).get("validstatus"));

        Map<String, Object> complete = run("R3-complete");
        assertEquals("C", reg(complete).get("appremstatus"));
        assertEquals(List.of("C", "C"), field(Scenarios.saved(complete, "soebs_appediform"), "appremstatus"));
        // The complete-open variant saves no registration at all.
        assertTrue(Scenarios.saved(run("R3-complete-open"), "soecadm_appremreg").isEmpty());
    }

    @Test
    void r4TerminationEndsRegistrationsAndTheirTasks() {
        Map<String, Object> manual = run("R4-manual");
        List<Map<String, Object>> regs = Scenarios.saved(manual, "soecadm_appremreg");
        assertEquals(List.of("D", "C"), field(regs, "appremstatus"));
        assertEquals(List.of("2", "2"), field(regs, "validstatus"));
        assertEquals(List.of("手动终止", "免职终止"), field(regs, "terminationexplain"));
        assertEquals(List.of(1001L, 1001L), field(regs, "terminator"));
        // the finished child 62 is left as it is
        assertEquals(List.of(61L, 63L), field(Scenarios.saved(manual, "soecadm_apprem"), "id"));
        // Exactly one activity-task log entry: terminate for 501 with an empty third value.
        assertEquals(List.of(List.of("terminate", 501L, "")), Scenarios.log(manual, "activity task"));
        assertTrue(Scenarios.log(manual, "operate").stream().anyMatch(d -> "terminate".equals(d.get(0))));

        Map<String, Object> depart = run("R4-depart");
        assertEquals(List.of(1L), field(Scenarios.saved(depart, "soecadm_appremreg"), "id"));
        assertEquals("离职终止", reg(depart).get("terminationexplain"));

        Map<String, Object> batch = run("R4-batch");
        assertEquals(List.of("D", "C"), field(Scenarios.saved(batch, "soecadm_appremreg"), "appremstatus"));
        // Each terminated registration in the batch gets an appointment-editor record keyed by its
        // bill id, 1 and 2.
        assertEquals(List.of(1L, 2L), field(Scenarios.saved(batch, "soebs_appedirecord"), "billid"));

        // The explanation is built as a name, a colon and space, then the result text.
        assertEquals("Interview: 不通过", reg(run("R4-explain")).get("terminationexplain"));
    }

    @Test
    void r7AffairsTypeFollowsTheConfiguredScene() {
        // The fixture text is edited to flip the answer. With radiogroup 3 the result follows
        // isacrpersonnel ("1" gives "1", "0" gives "0"). Radiogroup 2 gives "0" and radiogroup 4
        // gives "1" even with isacrpersonnel "0".
        String text = Scenarios.text("appremreg/R7-scene");
        assertEquals("1", Scenarios.result(Scenarios.run(text)));
        assertEquals("0", Scenarios.result(Scenarios.run(text.replace("\"isacrpersonnel\": \"1\"}]", "\"isacrpersonnel\": \"0\"}]"))));
        assertEquals("0", Scenarios.result(Scenarios.run(text.replace("\"radiogroup\": \"3\"", "\"radiogroup\": \"2\""))));
        assertEquals("1", Scenarios.result(Scenarios.run(text.replace("\"radiogroup\": \"3\"", "\"radiogroup\": \"4\"")
            .replace("\"isacrpersonnel\": \"1\"}]", "\"isacrpersonnel\": \"0\"}]"))));
    }

    @Test
    void r8PositionAndResumeTexts() {
        Map<String, Object> names = (Map<String, Object>) Scenarios.result(run("R8-names"));
        // Each resume line is an 18-character period column, e.g. "2024.03--" plus 9 spaces, then
        // the position and the platform line separator, so the expected text follows the OS.
        assertEquals(Map.of("cpositionname", "Co ADept AClerk", "apositionname", "Co BDept BManager", "rpositionname", "Co ADept AClerk",
            "resumepositionname", "2024.03--         Co BDept BManager" + System.lineSeparator()), names.get("1"));
        // Registration 2 has no appointment, so apositionname is empty, and because Map.of
        // equality is exact, no resume key may appear.
        assertEquals(Map.of("cpositionname", "Co BDept BManager", "apositionname", "", "rpositionname", "Co BDept BManager"), names.get("2"));
        // Current posts are joined with 、 into one string.
        assertEquals("Co ADept CExpert、Dept AClerk", Scenarios.result(run("R8-current-all")));
        String sep = System.lineSeparator();
        // A line without a start period keeps the same 18-character width, 7 spaces, "--" and 9
        // spaces, as a line with one.
        assertEquals(Map.of("1", "       --         Co CDept EDirector" + sep + "2024.05--         Co BDept BManager" + sep),
            Scenarios.result(run("R8-resume")));
    }

    @Test
    void r10OneMergedFlowNodeForTheChildren() {
        Map<String, Object> report = run("R10-flow");
        // The merged node is 901, and its first next node carries the status info for child 61
        // with every value as a string.
        Map<String, Object> node = (Map<String, Object>) Scenarios.result(report);
        assertEquals("901", node.get("id"));
        Map<String, Object> audit = ((List<Map<String, Object>>) node.get("nextNodes")).get(0);
        Map<String, Object> status = ((List<Map<String, Object>>) ((Map<String, Object>) audit.get("extProps")).get("statusInfo")).get(0);
        assertEquals(Map.of("billId", "61", "pageName", "soecadm_apprem_audit", "pageId", "audit", "appRemType", "app", "positionName", "Manager"), status);
        // children 62 and 63 had no activity-group instance yet
        assertEquals(List.of(62L, 63L), field(Scenarios.saved(report, "hrcs_activitygroupins"), "bizbillid"));
        List<List<Object>> manage = Scenarios.log(report, "workflow manage");
        assertEquals(List.of("mergeFlowNodeWithDifferentType", 2), manage.get(manage.size() - 1));
    }
}
