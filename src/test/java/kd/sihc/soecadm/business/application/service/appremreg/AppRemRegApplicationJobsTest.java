/*
 * Runs registration jobs from stored scenarios: transfers written to the registration and turned
 * into affairs, dispatch-batch results copied onto child bills, affairs, registration entries and
 * probation records, and the person lists with their resumes. Most tests reuse one scenario file
 * and replace only its call and JSON arguments through call or fileWith, then read the report with
 * Scenarios.saved, result and log. The helpers one and id make the checks strict about row counts
 * while accepting references saved either as a nested map or as a bare id.
 */
package kd.sihc.soecadm.business.application.service.appremreg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/**
 * Covers the casts of report values to Map and List throughout the class.
 */
@SuppressWarnings("unchecked")
class AppRemRegApplicationJobsTest {

    /**
     * A service method is named as this class prefix plus the method name after "#".
     */
    private static final String ARAS = "kd.sihc.soecadm.business.application.service.appremreg.AppRemRegApplicationService#";

    /**
     * Overrides both the call and the args of a scenario; args is raw JSON inserted as it is, so
     * it must be a valid array. For example, ("R5-mobinfo", "getAppRemIsComTer", "[1]") gives
     * {"call": "...AppRemRegApplicationService#getAppRemIsComTer", "args": [1]}.
     */
    private static Map<String, Object> call(String scenario, String method, String args) {
        return Scenarios.fileWith("appremreg/" + scenario, "{\"call\": \"" + ARAS + method + "\", \"args\": " + args + "}");
    }

    /**
     * Fails, naming the entity, unless exactly one row of it was saved, and returns that row; a
     * check that uses it therefore also proves that nothing else of that entity was written.
     */
    private static Map<String, Object> one(Map<String, Object> report, String entity) {
        List<Map<String, Object>> saved = Scenarios.saved(report, entity);
        assertEquals(1, saved.size(), entity);
        return saved.get(0);
    }

    /**
     * Gives the id of a reference whether it was saved as a map or as a bare value: {"id": 601}
     * gives 601, and 601 stays 601.
     */
    private static Object id(Object ref) {
        return ref instanceof Map ? ((Map<String, Object>) ref).get("id") : ref;
    }

    @Test
    void r5TransferIsWrittenBuiltAsAffairAndClosed() {
        // past transfer date: the latest effective full-time affair gives type, reason and batch; the affair runs at once
        Map<String, Object> past = Scenarios.file("appremreg/R5-mobinfo");
        // The transfer sets movestatus "B" and copies the target company, organization and
        // position onto the registration.
        Map<String, Object> reg = one(past, "soecadm_appremreg");
        assertEquals(List.of("B", 301L, 401L, 501L), List.of(reg.get("movestatus"), reg.get("mcompany"), reg.get("morg"), reg.get("mposition")));
        Map<String, Object> affair = one(past, "soecadm_araffair");
        // Type, reason group and batch come from the latest effective full-time affair, while
        // company, department and job come from the transfer; affresult "1" means the affair has
        // already run.
        assertEquals(List.of("1", 1L, 33L, 34L, "D-2", 301L, 401L, 601L, 5L, "2024-05-01 00:00:00", "1"),
            List.of(affair.get("source"), affair.get("appremregid"), affair.get("bb_appointtype"), affair.get("bb_apptreasongroup"),
                affair.get("ba_dispbatchnum"), affair.get("ba_company"), affair.get("ba_department"), id(affair.get("ba_job")),
                affair.get("ba_cadrecategory"), affair.get("ba_effectdate"), affair.get("affresult")));
        // The first logged operation is submiteffectsync, the immediate run that happens because
        // the transfer date is past.
        assertEquals("submiteffectsync", Scenarios.log(past, "operate").get(0).get(0));

        // future date and no full-time affair to follow: defaults, and the affair waits
        Map<String, Object> future = Scenarios.fileWith("appremreg/R5-mobinfo", "{\"args\": [{\"appRemRegId\": 2, \"company\": 302, "
            + "\"org\": 402, \"postPattern\": \"1\", \"position\": 502, \"actTranDate\": \"2099-01-01\"}]}");
        Map<String, Object> waiting = one(future, "soecadm_araffair");
        // The defaults are 0 for type and job, an empty batch, and affresult "0" because the
        // affair has not run.
        assertEquals(List.of(0L, "", 0L, "0"), List.of(waiting.get("bb_appointtype"), waiting.get("bb_dispbatchnum"), waiting.get("ba_job"),
            waiting.get("affresult")));
        // No operation is logged, because a waiting affair is not submitted.
        assertTrue(Scenarios.log(future, "operate").isEmpty());

        // The same scenario answers for registrations 1, 2 and 3 in turn, giving true, false and
        // false.
        assertEquals(List.of(true, false, false), List.of(Scenarios.result(call("R5-mobinfo", "getAppRemIsComTer", "[1]")),
            Scenarios.result(call("R5-mobinfo", "getAppRemIsComTer", "[2]")), Scenarios.result(call("R5-mobinfo", "getAppRemIsComTer", "[3]"))));
        // A list with one unknown id: one() proves that only registration 1 is saved, with
        // movestatus "C", and that id 99 writes nothing.
        assertEquals("C", one(call("R5-mobinfo", "updateAppRemMobCom", "[[1, 99]]"), "soecadm_appremreg").get("movestatus"));
        // A single id instead of a list is accepted too, and only registration 2 is saved.
        assertEquals(2L, one(call("R5-mobinfo", "updateAppRemMobCom", "[2]"), "soecadm_appremreg").get("id"));
    }

    @Test
    void r6DispatchBatchResultsReachChildBillsAndAffairs() {
        // The result is the list of child bills, each with the effect date taken from the dispatch
        // batch.
        List<Map<String, Object>> apprems = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("appremreg/R6-disp"));
        assertEquals(List.of("2024-07-01 00:00:00", "2024-06-30 00:00:00", "2024-01-01 00:00:00"),
            List.of(apprems.get(0).get("effectdate"), apprems.get(1).get("effectdate"), apprems.get(2).get("effectdate")));
        assertEquals(6L, id(apprems.get(1).get("cadrecategory")));
        // An empty list gives a null result, with nothing to update.
        assertNull(Scenarios.result(call("R6-disp", "updateEffectDateFromDisp", "[[]]")));

        // $load reads bills 61 and 62 from the scenario's stored data before the call.
        Map<String, Object> affairs = call("R6-disp", "updateEffectDateAndDispNoFromDisp",
            "[[{\"$load\": \"soecadm_apprem\", \"id\": 61}, {\"$load\": \"soecadm_apprem\", \"id\": 62}]]");
        List<Map<String, Object>> saved = Scenarios.saved(affairs, "soecadm_araffair");
        assertEquals(2, saved.size());
        // The first saved affair carries the appointment side (ba_ fields); the second carries the
        // removal side (bb_ fields and b_effectivedate).
        Map<String, Object> app = saved.get(0);
        assertEquals(List.of("DB-001", "2024-07-01 00:00:00", 5L, 302L, 602L, "0"), List.of(app.get("ba_dispbatchnum"), app.get("ba_effectdate"),
            app.get("ba_cadrecategory"), app.get("ba_company"), id(app.get("ba_job")), app.get("validstatus")));
        Map<String, Object> rem = saved.get(1);
        assertEquals(List.of("DB-001", 43L, "2024-06-30 00:00:00"), List.of(rem.get("bb_dispbatchnum"), rem.get("bb_apptreasongroup"),
            rem.get("b_effectivedate")));

        // $entity builds an object only in memory; the row for appremid 98 matches no bill, so
        // one() proves that only bill 61 is saved, with the new department and post pattern.
        Map<String, Object> positions = call("R6-disp", "updateAppPositionInfo", "[[{\"$entity\": \"soecadm_dispbatchapprem\", \"appremid\": 61, "
            + "\"adminorg\": {\"$entity\": \"adminorg\", \"id\": 403}, \"postpattern\": \"2\"}, {\"$entity\": \"soecadm_dispbatchapprem\", \"appremid\": 98}]]");
        Map<String, Object> moved = one(positions, "soecadm_apprem");
        assertEquals(List.of(61L, 403L, "2"), List.of(moved.get("id"), id(moved.get("department")), moved.get("postpattern")));
        // The DispBatch variant takes the child bills themselves and copies their position onto
        // the stored bill.
        assertEquals(504L, id(one(call("R6-disp", "updateAppPositionInfo4DispBatch",
            "[[{\"$entity\": \"soecadm_apprem\", \"id\": 62, \"position\": {\"$entity\": \"position\", \"id\": 504}}]]"), "soecadm_apprem").get("position")));
    }

    @Test
    void r6ThirdPartyDispatchUpdatesBillEntriesAffairAndProbation() {
        // The deprecated Date(year, month, day) counts the year from 1900 and the month from zero,
        // so (124, 7, 1) is 2024-08-01, the date the affair and the entry assert below.
        String date = "{\"$new\": \"java.util.Date\", \"args\": [124, 7, 1]}";
        Map<String, Object> appoint = call("R6-disp", "updateAppRemInfoFormThirdDisp", "[{\"$load\": \"soecadm_apprem\", \"id\": 61}, "
            + "{\"effectdate\": " + date + ", \"cadrecategory\": {\"$entity\": \"cadrecategory\", \"id\": 8}, \"dispbatchnumber\": \"DB-T1\", "
            + "\"company\": {\"$entity\": \"company\", \"id\": 303, \"name\": \"Co C\"}, \"adminorg\": {\"$entity\": \"adminorg\", \"id\": 403, \"name\": \"Dept C\"}, "
            + "\"position\": {\"$entity\": \"position\", \"id\": 503, \"name\": \"Director\"}, \"postpattern\": \"1\", "
            + "\"probtionperiod\": 6, \"probtionstartDate\": " + date + ", \"dispbillno\": \"DISP-1\"}]");
        assertEquals(303L, id(one(appoint, "soecadm_apprem").get("company")));
        Map<String, Object> affair = one(appoint, "soecadm_araffair");
        assertEquals(List.of(1L, "DB-T1", 8L, "2024-08-01 00:00:00"), List.of(affair.get("id"), affair.get("ba_dispbatchnum"),
            affair.get("ba_cadrecategory"), affair.get("ba_effectdate")));
        // The record's position name joins the company, department and position names with no
        // separator: "Co C" + "Dept C" + "Director".
        assertEquals("Co CDept CDirector", one(appoint, "soecadm_appremrec").get("apositionname"));
        Map<String, Object> reg = one(appoint, "soecadm_appremreg");
        assertEquals("2024-08-01 00:00:00", ((List<Map<String, Object>>) reg.get("aentryentity")).get(0).get("aacteffdate"));
        Map<String, Object> probation = one(appoint, "soebs_cadreprobation");
        // A probation of 6 months from the start date 2024-08-01 ends on 2025-02-01, and the
        // probation record stores the bill number given as dispbillno.
        assertEquals(List.of(7L, 6L, "DISP-1", "2025-02-01 00:00:00"), List.of(probation.get("employee"), probation.get("probationmonth"),
            probation.get("dispbillno"), probation.get("probationenddate")));

        // a removal without a probation period: the bb_ side of its affair and the removal entry, no probation
        Map<String, Object> remove = call("R6-disp", "updateAppRemInfoFormThirdDisp", "[{\"$load\": \"soecadm_apprem\", \"id\": 62}, "
            + "{\"effectdate\": {\"$new\": \"java.util.Date\", \"args\": [124, 6, 15]}, \"dispbatchnumber\": \"DB-T2\"}]");
        // Here (124, 6, 15) is 2024-07-15; it fills the bb_ side of affair 2 and the removal
        // entry's racteffdate.
        assertEquals(List.of(2L, "DB-T2"), List.of(one(remove, "soecadm_araffair").get("id"), one(remove, "soecadm_araffair").get("bb_dispbatchnum")));
        assertEquals("2024-07-15 00:00:00", ((List<Map<String, Object>>) one(remove, "soecadm_appremreg").get("rentryentity")).get(0).get("racteffdate"));
        // A removal gives no probation record.
        assertTrue(Scenarios.saved(remove, "soebs_cadreprobation").isEmpty());

        // an unknown child bill changes nothing
        assertTrue(((Map<String, Object>) call("R6-disp", "updateAppRemInfoFormThirdDisp",
            "[{\"$entity\": \"soecadm_apprem\", \"id\": 999}, {\"dispbatchnumber\": \"DB-T3\"}]").get("changed")).isEmpty());
    }

    @Test
    void r6EffectDatesReachChildBillsAndRegistrationEntries() {
        // The appointment's date reaches aentryentity and the removal's date reaches rentryentity
        // of the same registration.
        Map<String, Object> report = Scenarios.file("appremreg/R6-effectdate");
        List<Map<String, Object>> apprem = Scenarios.saved(report, "soecadm_apprem");
        assertEquals("2024-07-01 00:00:00", apprem.get(0).get("effectdate"));
        assertEquals("2024-06-30 00:00:00", apprem.get(1).get("effectdate"));
        Map<String, Object> reg = Scenarios.saved(report, "soecadm_appremreg").get(0);
        assertEquals("2024-07-01 00:00:00", ((List<Map<String, Object>>) reg.get("aentryentity")).get(0).get("aacteffdate"));
        assertEquals("2024-06-30 00:00:00", ((List<Map<String, Object>>) reg.get("rentryentity")).get(0).get("racteffdate"));
    }

    @Test
    void r9OnePersonPerRegistration() {
        List<Map<String, Object>> persons = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("appremreg/R9-persons"));
        Map<String, Object> inner = persons.get(0);
        assertEquals("Li Lei", inner.get("xingMing"));
        assertEquals("Co ADept AClerk", inner.get("xianRenZhiWu"));
        assertEquals("Co BDept BManager", inner.get("niRenZhiWu"));
        assertEquals("Talent pool", inner.get("renMianLiYou"));
        // The resume ends each line with the platform's line separator, so the expected text is
        // built with it and the test passes on any system.
        String sep = System.lineSeparator();
        // A closed period prints both months, while an open one ends at "--" and is padded with
        // spaces so that the post text starts in the same column.
        assertEquals("2019.03--2024.03  Co ADept AClerk" + sep + "2024.03--         Co BDept BManager" + sep, inner.get("jianLi"));
        Map<String, Object> outer = persons.get(1);
        // billId is compared through String.valueOf, so whether it is saved as an Integer or a
        // Long does not matter.
        assertEquals(List.of("Wang Fang", "Female", "1985", "Han", "Master", "Co BDept BAdvisor", "Term ended", "2"),
            List.of(outer.get("xingMing"), outer.get("xingBie"), outer.get("chuShengNianYue"), outer.get("minZu"),
                outer.get("quanRiZhiJiaoYu_XueLi"), outer.get("niMianZhiWu"), outer.get("renMianLiYou"), String.valueOf(outer.get("billId"))));
    }

    @Test
    void r9ListsForEffectAndStoredNamesTakeTheirOwnResume() {
        String sep = System.lineSeparator();
        // resume closed by the appointment's own effect date; the appended record keeps its HR resume and has no names
        List<Map<String, Object>> persons = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("appremreg/R9-lists"));
        // The resume of the first person is closed by the appointment's own effect date, and the
        // line for the new post is added.
        assertEquals(List.of("2019.03--2024.03  Co ADept AClerk" + sep + "2024.03--         Co BDept BManager" + sep, "Co BDept BManager", "Talent pool"),
            List.of(persons.get(0).get("jianLi"), persons.get(0).get("niRenZhiWu"), persons.get(0).get("renMianLiYou")));
        assertEquals(List.of("2020.01--         Co ADept CAdvisor", ""), List.of(persons.get(1).get("jianLi"), persons.get(1).get("renMianLiYou")));
        // The appended record has no proposed position, so the key is absent (null), while its
        // reason is an empty string.
        assertNull(persons.get(1).get("niRenZhiWu"));
        // on effect nothing is appended to the HR resume
        List<Map<String, Object>> effect = (List<Map<String, Object>>) Scenarios.result(Scenarios.fileWith("appremreg/R9-lists",
            "{\"call\": \"kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService#genEffectPersonLists\"}"));
        // On effect only the HR resume line is returned, still open, with no new line added.
        assertEquals("2019.03--         Co ADept AClerk", effect.get(0).get("jianLi"));
        // a person without an HR resume keeps an empty one
        String text = Scenarios.text("appremreg/R9-lists");
        List<Map<String, Object>> noResume = (List<Map<String, Object>>) Scenarios.result(Scenarios.run(text
            .replace("{\"id\": 71, \"employee\": 7,", "{\"id\": 71, \"employee\": 9,").replace("#genPersonLists", "#genEffectPersonLists")));
        assertEquals("", noResume.get(0).get("jianLi"));
        // An empty bill list with an empty map gives an empty result list.
        assertEquals(List.of(), Scenarios.result(Scenarios.fileWith("appremreg/R9-lists", "{\"args\": [[], {}]}")));
    }
}
