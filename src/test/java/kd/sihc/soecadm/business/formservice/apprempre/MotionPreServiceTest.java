/*
 * Checks the motion preparation page service against recorded "forms/" scenarios. It covers the
 * licence check on chosen cadres, the person pickers and their limits, the paired position and
 * meeting cards, save and submit checks, removal rows, batch fill, the organisation processing
 * notes and the data-rule answer. Assertions read the report through small path helpers: at walks
 * nested maps and lists, col reduces rows to one field, and shown and tips collect forms opened
 * and notification texts in log order.
 */
package kd.sihc.soecadm.business.formservice.apprempre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;
import testsupport.Scenarios;

/** F4-F11: the motion preparation page service (example/forms/F*.json). */
@SuppressWarnings("unchecked")
class MotionPreServiceTest {

    private static Map<String, Object> run(String name) {
        return Scenarios.file("forms/" + name);
    }

    /**
     * Each Integer step indexes a list and any other step is a map key. So at(report, "hostLog",
     * 0, "details", 2) reads the third detail of the first host log entry. A wrong type or a
     * missing step fails with a cast or null error.
     */
    private static <T> T at(Object root, Object... path) {
        Object current = root;
        for (Object step : path) {
            current = step instanceof Integer ? ((List<?>) current).get((Integer) step) : ((Map<?, ?>) current).get(step);
        }
        return (T) current;
    }

    /**
     * Reference fields stored as a map are reduced to their "id", so grids compare as plain id
     * lists.
     */
    private static List<Object> col(Object rows, String field) {
        List<Object> values = new ArrayList<>();
        ((List<Map<String, Object>>) rows).forEach(row -> values.add(row.get(field) instanceof Map
                ? ((Map<?, ?>) row.get(field)).get("id") : row.get(field)));
        return values;
    }

    /** The custom parameters (or another key) of every form shown, in order. */
    private static List<Object> shown(Map<String, Object> report, String key) {
        // Gives one value per shown form, with null where a form lacks the key.
        List<Object> values = new ArrayList<>();
        Scenarios.log(report, "ui.showForm").forEach(d -> values.add(((Map<String, Object>) d.get(1)).get(key)));
        return values;
    }

    private static List<Object> tips(Map<String, Object> report) {
        List<Object> tips = new ArrayList<>();
        // Entry 2 of each notification log entry is the message text.
        Scenarios.log(report, "ui.notification").forEach(d -> tips.add(d.get(2)));
        return tips;
    }

    /** The model of the page with that id among the pages opened from the view. */
    private static Map<String, Object> child(Map<String, Object> report, String pageId) {
        // Looks up the page by "pageId" among view.children and returns its model. With no match
        // it throws AssertionError, so a missing page fails the test instead of returning null.
        for (Map<String, Object> page : (List<Map<String, Object>>) at(report, "view", "children")) {
            if (pageId.equals(page.get("pageId"))) {
                return (Map<String, Object>) page.get("model");
            }
        }
        throw new AssertionError("no page " + pageId);
    }

    @Test
    void f4TheLicenceCheckStopsTheChosenCadresWithItsPrompt() {
        Map<String, Object> report = run("F4-choose");
        assertEquals(false, Scenarios.result(report));
        // employee 9's cadre record has ended, so only 7 and 8 are checked
        assertEquals(new HashSet<>(Arrays.asList(907L, 908L)), new HashSet<>(at(report, "hostLog", 0, "details", 2)));
        assertEquals(Arrays.asList("soebs_certverifyresult"), shown(report, "formId"));
        Map<String, Object> files = run("F4-choose-cadre-file");
        assertEquals(false, Scenarios.result(files));
        // Opening from the cadre file stops the action for employee 7, which is passed on to the
        // licence-check page.
        assertEquals(Arrays.asList(7L), at(shown(files, "customParams"), 0, "employeeids"));
    }

    @Test
    void f5PickersLeaveOutChosenPeopleAndChecksRefuseDuplicatesAndOverflow() {
        String filter = (String) shown(run("F5-in-person"), "filter").get(0);
        // The filter text is passed as the failure message. The picker must keep the
        // labour-relation restriction and exclude people already chosen, which are 7 and 8 here.
        assertTrue(filter.contains("laborreltype.id in [1010, 1020]") && filter.endsWith("(id not in [7, 8])"), filter);
        assertTrue(((String) shown(run("F5-dem-in-person"), "filter").get(0)).endsWith("(id not in [7])"));
        Map<String, Object> out = run("F5-out-person");
        assertEquals(Arrays.asList("soecadm_outperson", "Modal"), Arrays.asList(shown(out, "formId").get(0), shown(out, "showType").get(0)));

        Map<String, Object> duplicate = run("F5-name-phone");
        // A duplicate outside person is refused by a notification, yet the call itself returns
        // true. The 100-person overflow returns false instead.
        assertEquals(true, Scenarios.result(duplicate));
        assertEquals(Arrays.asList("该外部人员已在“动议人选”中，无法重复添加。"), tips(duplicate));
        Map<String, Object> overflow = run("F5-per-num");
        assertEquals(false, Scenarios.result(overflow));
        assertEquals(Arrays.asList("每个动议职位最多可添加100位“动议人选”。"), tips(overflow));
    }

    @Test
    void f6CardPairsAreAddedFilledAndDeletedTogether() {
        Map<String, Object> chosen = run("F6-choose-positions");
        // Each chosen position opens a pair of pages, a position card and a meeting card, in
        // adjacent panels. So the ids 501 and 502 each appear twice, one per page in the pair.
        assertEquals(Arrays.asList("dynpjflexpanelap4", "mdynpjflexpanelap4", "dynpjflexpanelap5", "mdynpjflexpanelap5"),
                shown(chosen, "targetKey"));
        assertEquals(Arrays.asList(501L, 501L, 502L, 502L), col(shown(chosen, "customParams"), "customparam_motion_type_id"));
        // The child-view cache is a JSON map from page id to panel key. After the new cards it
        // must also still hold the existing panel 3.
        Map<String, String> cache = JSON.parseObject(at(chosen, "view", "pageCache", "cache_child_view"), Map.class);
        assertEquals(new HashSet<>(Arrays.asList("dynpjflexpanelap3", "dynpjflexpanelap4", "dynpjflexpanelap5")),
                new HashSet<>(cache.values()));
        assertEquals(Arrays.asList(Arrays.asList("soecadm_motionpre", false, Arrays.asList("btnadd"))),
                Scenarios.log(run("F6-choose-category"), "ui.setVisible"));
        assertEquals(Arrays.asList(11L, 12L), shown(run("F6-init-cards"), "pkId"));

        Map<String, Object> card = at(run("F6-pos-info"), "view", "model");
        assertEquals(Arrays.asList(501L, "Director", "1", 11L),
                Arrays.asList(card.get("position"), card.get("meetpjcardname"), card.get("motiontypemode"), card.get("company")));
        Map<String, Object> meet = at(run("F6-meet-job-info"), "view", "model");
        assertEquals(Arrays.asList(602L, "Manager", "2"),
                Arrays.asList(meet.get("mjob"), meet.get("mmeetpjcardname"), meet.get("mmotiontypemode")));

        Map<String, Object> refused = run("F6-delete-card");
        assertEquals(Arrays.asList("动议会议信息：“Director”中还有动议人选，无法删除。"), tips(refused));
        // A card that still has persons is refused before any control is deleted.
        assertTrue(Scenarios.log(refused, "ui.control").isEmpty());
        Map<String, Object> deleted = run("F6-delete-card-empty");
        assertEquals(Arrays.asList(Arrays.asList("soecadm_motionpre", "dynpjflexpanelap", "deleteControls", Arrays.asList("dynpjflexpanelap1")),
                Arrays.asList("soecadm_motionpre", "mdynpjflexpanelap", "deleteControls", Arrays.asList("mdynpjflexpanelap1"))),
                Scenarios.log(deleted, "ui.control"));
        // Deleting an empty card removes the position and meeting controls together. The parent's
        // two caches then keep only the remaining pair 2, and the add button is shown again.
        assertEquals(Arrays.asList("{\"pj2\":\"dynpjflexpanelap2\"}", "{\"mt2\":\"mdynpjflexpanelap2\"}"), Arrays.asList(
                at(deleted, "view", "parent", "pageCache", "cache_child_view"), at(deleted, "view", "parent", "pageCache", "cache_meet_child_view")));
        assertEquals(Arrays.asList(Arrays.asList("soecadm_motionpre", true, Arrays.asList("btnadd"))), Scenarios.log(deleted, "ui.setVisible"));
    }

    @Test
    void f7PreparesAndChecksAMotionPreList() {
        Map<String, Object> model = at(run("F7-before-save"), "view", "model");
        List<Object> cards = at(model, "soecadm_motionpjcard");
        // Cards keep their order: an existing card keeps id 11, a new one has no id yet, and
        // sequence numbers are set to 1 and 2.
        assertEquals(Arrays.asList(11L, null), col(cards, "id"));
        assertEquals(Arrays.asList(1, 2), col(cards, "seq"));
        assertEquals(Arrays.asList(111L, 112L), col(at(cards, 0, "mpsubentry"), "id"));
        // The first sub-row carries an empty recommendation source and the second carries "1".
        assertEquals(Arrays.asList("", "1"), col(at(cards, 0, "mpsubentry"), "recommedsrc"));
        assertEquals(Arrays.asList(12L), col(model.get("soecadm_motmeetpjcard"), "id"));

        // Each failing check returns its message text as the result instead of throwing.
        assertEquals("仅修改人是自己的单据允许保存。", Scenarios.result(run("F7-modifier")));
        assertEquals("仅待处理的单据允许提交。", Scenarios.result(run("F7-status")));
        assertEquals("动议免职人选“Qian”没有在任干部档案，无法提交。", Scenarios.result(run("F7-submit-no-cadre")));
        assertEquals("请添加动议干部类别。", Scenarios.result(run("F7-submit-no-card")));
        assertEquals("请按要求填写“动议结论”。", Scenarios.result(run("F7-must-input")));
        assertEquals(new HashSet<>(Arrays.asList(21L, 22L, 23L)),
                new HashSet<>(col(at(run("F7-auth-org"), "view", "model", "authorityentry"), "authorg")));

        Map<String, Object> bill = at(run("F7-rem-rel"), "args", 0);
        assertEquals(Arrays.asList(201L, 208L), col(bill.get("motionrentry"), "appremrel"));
        // A meeting removal row whose relation is not filled stays null, while the main removal
        // grid has both relations.
        assertEquals(Arrays.asList(202L, null), col(bill.get("mmotionrentry"), "mappremrel"));
    }

    @Test
    void f8AddsRemovalRowsAndSyncsMeetingPersons() {
        Map<String, Object> model = at(run("F8-rem-persons"), "view", "model");
        assertEquals(Arrays.asList(201L, 202L, 203L), col(model.get("motionrentry"), "appremrel"));
        // The first removal row has no post pattern or position relation, while the other two have
        // a pattern and only one has a relation.
        assertEquals(Arrays.asList(null, "2", "1"), col(model.get("motionrentry"), "rpostpattern"));
        assertEquals(Arrays.asList(null, 103L, null), col(model.get("motionrentry"), "empposrel"));
        assertEquals(Arrays.asList(201L, 202L, 203L), col(model.get("mmotionrentry"), "mappremrel"));
        assertEquals(Arrays.asList(null, "0", "1"), col(model.get("mmotionrentry"), "isrmainpost"));

        Map<String, Object> added = run("F8-meet-persons");
        // Meeting persons are synchronised per meeting card page: mt1 gets three persons and mt2
        // gets one.
        assertEquals(Arrays.asList(60L, 70L, 80L), col(child(added, "mt1").get("mmeetpsubentry"), "mappremperson"));
        assertEquals(Arrays.asList(61L), col(child(added, "mt2").get("mmeetpsubentry"), "mappremperson"));
        Map<String, Object> cleared = run("F8-clear-meet-persons");
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()),
                Arrays.asList(child(cleared, "mt1").get("mmeetpsubentry"), child(cleared, "mt2").get("mmeetpsubentry")));
    }

    @Test
    void f9OpensTheBatchFillPageOrCancelsWithoutSelectedRows() {
        Map<String, Object> fill = run("F9-batch-fill");
        assertEquals(Arrays.asList("soecadm_batchfill_twocol"), shown(fill, "formId"));
        assertEquals("pjbatchfill", at(shown(fill, "customParams"), 0, "op_key"));
        // Entry 1 of the args is the operation event. With rows selected it stays uncancelled;
        // without rows it is cancelled and no page opens.
        assertEquals(false, at(fill, "args", 1, "cancel"));
        Map<String, Object> none = run("F9-batch-fill-none");
        assertEquals(Arrays.asList("请选择要执行的数据。"), tips(none));
        assertEquals(true, at(none, "args", 1, "cancel"));
        assertTrue(shown(none, "formId").isEmpty());
    }

    @Test
    void f10KeepsReadsFlagsAndStoresOrganisationProcesses() {
        // The processing cache is a Base64-serialised map from employee id to a list of processing
        // rows.
        Map<Long, Object> cached = (Map<Long, Object>) SerializationUtils.deSerializeFromBase64(
                at(run("F10-cache-save"), "view", "pageCache", "cache_process"));
        assertEquals(new HashSet<>(Arrays.asList(7L, 8L, 9L)), cached.keySet());
        assertEquals("Talk D", at(cached.get(8L), 0, "processingdetail"));
        // Several notes are joined by a blank line, for example "Talk B" and "Warning A" from the
        // cache. Stored notes are joined the same way.
        assertEquals("Talk B\n\nWarning A", Scenarios.result(run("F10-read-cache")));
        assertEquals("New\n\nOld", Scenarios.result(run("F10-read-stored")));

        Map<String, Object> bill = at(run("F10-before-save"), "args", 0);
        // Before save, each person row is flagged by whether that person has a processing note,
        // for position and meeting cards alike.
        assertEquals(Arrays.asList(true, false), col(at(bill, "soecadm_motionpjcard", 0, "mpsubentry"), "isprocess"));
        assertEquals(Arrays.asList(true), col(at(bill, "soecadm_motmeetpjcard", 0, "mmeetpsubentry"), "misprocess"));
        List<Map<String, Object>> stored = Scenarios.saved(run("F10-after-save"), "soecadm_orgprocessing");
        // After save, exactly one processing row is stored, tied to the bill key, the bill id and
        // employee 7.
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList("soecadm_motionpre", 1L, 7L, "Warning A"), Arrays.asList(stored.get(0).get("billkey"),
                stored.get(0).get("billid"), stored.get(0).get("employeeid"), stored.get(0).get("processingdetail")));
    }

    @Test
    void f11AnswersFromTheDataRule() {
        // Refused rights return false. Both the operate case and the case without any data rule
        // return true.
        assertEquals(false, Scenarios.result(run("F11-right-refused")));
        assertEquals(true, Scenarios.result(run("F11-operate")));
        assertEquals(true, Scenarios.result(run("F11-no-rule")));
    }
}
