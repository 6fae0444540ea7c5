/*
 * Batch operations are run through the router with recorded scenarios: save, submit, push,
 * complete, entering results, downloads, preview and delete. Each test reads back saved rows by
 * entity, deleted ids and UI log entries such as notifications, shown forms, confirms and
 * downloads. The helpers index saved rows by id, format notifications as type:text, and take the
 * parameters of the first shown form.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** U3: batch operations through the router and the publication strategies. */
@SuppressWarnings("unchecked")
class PubBatHandleDomainServiceTest {

    /**
     * Keys saved rows by id. Collectors.toMap throws IllegalStateException if two saved rows share
     * an id, so a duplicate save fails the test.
     */
    private static Map<Object, Map<String, Object>> byId(Map<String, Object> report, String entity) {
        return Scenarios.saved(report, entity).stream().collect(Collectors.toMap(o -> o.get("id"), o -> o));
    }

    /**
     * Each notification entry holds the form at index 0, the type at 1 and the text at 2; only the
     * type and text are joined.
     */
    private static List<Object> messages(Map<String, Object> report) {
        return Scenarios.log(report, "ui.notification").stream().map(d -> d.get(1) + ":" + d.get(2)).collect(Collectors.toList());
    }

    /**
     * Throws IndexOutOfBoundsException when no form was shown.
     */
    private static Map<String, Object> shown(Map<String, Object> report) {
        return (Map<String, Object>) Scenarios.log(report, "ui.showForm").get(0).get(1);
    }

    @Test
    void saveRelinksPersonsAndWritesWordSubmitOfDoneBatchFails() {
        Map<String, Object> save = Scenarios.file("publication/U3-save");
        assertNull(Scenarios.error(save));
        Map<String, Object> bat = Scenarios.saved(save, "soecadm_pubbat").get(0);
        // Only one person remains in per_entity after saving.
        assertEquals(1, ((List<?>) bat.get("per_entity")).size());
        // The batch url is the url of the attachment written during the save.
        assertEquals(Scenarios.saved(save, "bos_attachment").get(0).get("url"), bat.get("url"));
        Map<Object, Map<String, Object>> pers = byId(save, "soecadm_pubper");
        // Person 21 is linked to batch 1 with status "3". Person 22 is unlinked with status "2",
        // and person 23 is unlinked with status "0".
        assertEquals(List.of(1L, "3", 0L, "2", 0L, "0"), List.of(pers.get(21L).get("pubbatid"), pers.get(21L).get("activitystatus"),
                pers.get(22L).get("pubbatid"), pers.get(22L).get("activitystatus"), pers.get(23L).get("pubbatid"), pers.get(23L).get("activitystatus")));
        assertEquals(List.of("success:保存成功，Zhao Min等1人的任免流程已终止，已从公示名单中移除。"), messages(save));
        // a person already linked to the batch is stored as in publication too
        String text = Scenarios.text("publication/U3-save");
        // Reruns the same scenario text with person 21's pubbatid changed from 0 to 1. The replace
        // needs the exact spacing of the JSON file; otherwise the text stays unchanged and the
        // first case is simply run again.
        Map<String, Object> linked = byId(Scenarios.run(text.replace("\"activitystatus\": \"0\", \"pubbatid\": 0,",
                "\"activitystatus\": \"0\", \"pubbatid\": 1,")), "soecadm_pubper").get(21L);
        assertEquals(List.of(1L, "3"), List.of(linked.get("pubbatid"), linked.get("activitystatus")));

        Map<String, Object> submit = Scenarios.file("publication/U3-submit-done");
        // Submitting a completed batch gives an error, and the empty changed map shows nothing was
        // written.
        assertEquals(List.of("error:公示已完成，不能提交。"), messages(submit));
        assertTrue(((Map<?, ?>) submit.get("changed")).isEmpty());
    }

    @Test
    void pushMarksTemplateBatchAsksOnListAndRefusesWithoutTemplate() {
        Map<String, Object> bill = Scenarios.file("publication/U3-push-bill");
        // Pushing from the bill sets pushstatus "1" and saves one soecadm_oadatatest row.
        assertEquals("1", Scenarios.saved(bill, "soecadm_pubbat").get(0).get("pushstatus"));
        assertEquals(1, Scenarios.saved(bill, "soecadm_oadatatest").size());
        assertEquals(List.of("success:推送公示成功。"), messages(bill));

        Map<String, Object> list = Scenarios.file("publication/U3-push-list");
        assertEquals(1, Scenarios.log(list, "ui.showConfirm").size());
        // From the list, one confirm dialog is shown, and the selected batch ids are kept
        // comma-joined in the page cache under pubbatid.
        assertEquals(Map.of("pubbatid", "1,2"), ((Map<String, Object>) list.get("view")).get("pageCache"));

        Map<String, Object> notmpl = Scenarios.file("publication/U3-push-notmpl");
        assertEquals(List.of("error:公示名单未使用公示模板，不能推送公示。"), messages(notmpl));
        // A batch whose list uses no template is refused before anything is written.
        assertTrue(((Map<?, ?>) notmpl.get("changed")).isEmpty());
    }

    @Test
    void completeClosesBatchesCopiesResultsAndPassesOrTerminatesTasks() {
        Map<String, Object> report = Scenarios.file("publication/U3-complete");
        assertNull(Scenarios.error(report));
        // Batch 1 is closed with pubstatus "1", while batch 3 is deleted.
        assertEquals("1", Scenarios.saved(report, "soecadm_pubbat").get(0).get("pubstatus"));
        assertEquals(List.of(3L), Scenarios.deleted(report, "soecadm_pubbat"));
        Map<Object, Map<String, Object>> pers = byId(report, "soecadm_pubper");
        // Person 21 ends with result "1". Person 22 has feedback recorded with its investigation
        // text and result "0".
        assertEquals(List.of("1", "1", true, "Complaint upheld", "0"), List.of(pers.get(21L).get("activitystatus"), pers.get(21L).get("pubresult"),
                pers.get(22L).get("isrecfb"), pers.get(22L).get("investsit"), pers.get(22L).get("pubresult")));
        // Exactly one remote call is logged.
        assertEquals(1, Scenarios.log(report, "remote").size());
        Map<String, Object> reg = Scenarios.saved(report, "soecadm_appremreg").get(0);
        // Registration 11 is terminated with validstatus "2" and the termination text.
        assertEquals(List.of(11L, "任前公示不通过", "2"), List.of(reg.get("id"), reg.get("terminationexplain"), reg.get("validstatus")));
        // Outcomes are listed per bill number in the order shown, with the already-completed batch
        // first.
        assertEquals(List.of("PB-0002：公示已完成，不能完成公示。", "PB-0001：完成公示成功。", "PB-0003：公示名单中的公示对象任免流程均已终止，公示名单已删除。"),
                ((Map<String, Object>) shown(report).get("customParams")).get("operateResults"));
    }

    @Test
    void enterResultsOpensEntryFormForOpenBatchesOnly() {
        Map<String, Object> shown = shown(Scenarios.file("publication/U3-enter-results"));
        // Entering results opens the multi-entry form.
        assertEquals("soecadm_enterpub_multi", shown.get("formId"));
        // Entry ids and person ids reach the form as comma-joined strings, together with the page
        // id.
        assertEquals(Map.of("pageId", "list1", "perentryid", "101,102,301", "pubperid", "21,22,25"), shown.get("customParams"));

        Map<String, Object> done = Scenarios.file("publication/U3-enter-results-done");
        assertEquals(List.of("error:公示已完成，不能录入公示结果。"), messages(done));
        // A completed batch produces an error, and no form is opened.
        assertTrue(Scenarios.log(done, "ui.showForm").isEmpty());
    }

    @Test
    void downloadZipsMoreThanFiveFilesAndHandsFewerOneByOne() {
        Map<String, Object> list = Scenarios.file("publication/U3-download");
        List<List<Object>> zip = Scenarios.log(list, "file.compress");
        // The compress log entry carries an archive key at index 1 and the file names at index 2.
        assertEquals(List.of("file1.pdf", "file2.pdf", "file3.pdf", "file4.pdf", "file5.pdf"), zip.get(0).get(2));
        // One file is converted to PDF along the way.
        assertEquals(1, Scenarios.log(list, "file.toPdf").size());
        // The list form downloads the archive under the same key that the compress entry logged.
        assertEquals(List.of(List.of("soecadm_pubbat", zip.get(0).get(1))), Scenarios.log(list, "ui.download"));

        Map<String, Object> bill = Scenarios.file("publication/U3-viewfile");
        // From the bill, files are handed over one download each, two here.
        assertEquals(2, Scenarios.log(bill, "ui.download").size());
        assertEquals(List.of("success:查看文件成功。"), messages(bill));

        // the word_download key (called by the list plugin) hands only the batch's stored Word file
        Map<String, Object> word = Scenarios.file("publication/U3-word-download");
        // Only the batch's stored Word file is written as a temp file, and it is downloaded once.
        assertEquals(List.of("notice.docx"), Scenarios.log(word, "file.temp").stream().map(d -> d.get(0)).collect(Collectors.toList()));
        assertEquals(1, Scenarios.log(word, "ui.download").size());
    }

    @Test
    void previewShowsTemplateAndDeleteFromBillUnlinksPersons() {
        Map<String, Object> preview = Scenarios.file("publication/U3-preview");
        // Preview opens the template review form inside the flex_tmplview container.
        assertEquals(List.of("soebs_tempreview", "flex_tmplview"), List.of(shown(preview).get("formId"), shown(preview).get("targetKey")));

        Map<String, Object> delete = Scenarios.file("publication/U3-delete-bill");
        // Deleting the bill saves persons 21 and 22 again, in that order.
        assertEquals(List.of(21L, 22L), Scenarios.saved(delete, "soecadm_pubper").stream().map(p -> p.get("id")).collect(Collectors.toList()));
        // Every unlinked person ends with status "0" and batch 0L. The Long cast fails if pubbatid
        // is stored as another type, and unboxing throws if it is null.
        assertTrue(Scenarios.saved(delete, "soecadm_pubper").stream().allMatch(p -> "0".equals(p.get("activitystatus")) && 0L == (Long) p.get("pubbatid")));
        assertEquals(List.of("success:删除成功。"), messages(delete));
        assertEquals(1, Scenarios.log(delete, "ui.close").size());
    }
}
