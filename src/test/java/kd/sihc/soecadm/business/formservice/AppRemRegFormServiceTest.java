/*
 * Checks the registration page service against recorded "forms/" scenarios: which pages it opens,
 * which fields it shows or requires, how it fills and resets the grids, and how the licence check
 * can stop a save. Reports are read through Scenarios: shown picks out the single form opened,
 * rows reads a grid of the view model, and ui replays visibility and must-input calls into one
 * state map keyed by control.
 */
package kd.sihc.soecadm.business.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** F1-F4: the registration page service (example/forms/F*.json). */
@SuppressWarnings("unchecked")
class AppRemRegFormServiceTest {

    /**
     * Loads the named scenario report; the helpers below only read from it.
     */
    private static Map<String, Object> run(String name) {
        return Scenarios.file("forms/" + name);
    }

    /** The one form the call showed. */
    private static Map<String, Object> shown(Map<String, Object> report) {
        // Fails the test unless exactly one form was shown. Entry 1 of that log entry is the
        // form's parameter map.
        List<List<Object>> shown = Scenarios.log(report, "ui.showForm");
        assertEquals(1, shown.size());
        return (Map<String, Object>) shown.get(0).get(1);
    }

    private static List<Map<String, Object>> rows(Map<String, Object> report, String entry) {
        // Reads grid rows from report.view.model under the entry key. The cast fails if the view
        // or the model is missing.
        return (List<Map<String, Object>>) ((Map<String, Object>) ((Map<String, Object>) report.get("view")).get("model")).get(entry);
    }

    /**
     * Gives one value per row in row order, with null where the row lacks the field.
     */
    private static List<Object> col(List<Map<String, Object>> rows, String field) {
        List<Object> values = new ArrayList<>();
        rows.forEach(row -> values.add(row.get(field)));
        return values;
    }

    /** Control key (or grid.column) to the last visible / must-input state the call set on it. */
    private static Map<String, Object> ui(Map<String, Object> report) {
        Map<String, Object> state = new LinkedHashMap<>();
        // Each "ui.setVisible" entry holds the flag at index 1 and the control keys at index 2.
        // Every key is set to that flag, and a later call on the same key wins.
        Scenarios.log(report, "ui.setVisible").forEach(d -> ((List<String>) d.get(2)).forEach(k -> state.put(k, d.get(1))));
        Scenarios.log(report, "ui.control").forEach(d -> {
            if ("setMustInput".equals(d.get(2))) {
                // Must-input keys end in "!" so they never clash with visibility keys. A
                // five-element entry targets a grid column: ["soecadm_appremreg", "rentryentity",
                // "setMustInput", "isremjob", false] becomes "rentryentity.isremjob!" -> false.
                // Otherwise the key is the control plus "!". The value is always the last element.
                state.put(d.size() == 5 ? d.get(1) + "." + d.get(3) + "!" : d.get(1) + "!", d.get(d.size() - 1));
            }
        });
        return state;
    }

    @Test
    void f1OpensTheNamedPagesAndNothingWithoutARecord() {
        // The flow-confirm page opens inside the "appremflowflex" container. It gets the
        // registration id and the opening source as custom parameters.
        Map<String, Object> flow = shown(run("F1-flow-confirm"));
        assertEquals(Arrays.asList("soecadm_flowconfirm_bill", "InContainer", "appremflowflex"),
                Arrays.asList(flow.get("formId"), flow.get("showType"), flow.get("targetKey")));
        assertEquals(Map.of("openSource", "billDetail", "appremregid", 1L), flow.get("customParams"));
        Map<String, Object> tra = shown(run("F1-confirm-tra"));
        assertEquals(Arrays.asList("soecadm_confirmtra", "Modal", Map.of("id", 1L), "null#soecadm_confirmtra"),
                Arrays.asList(tra.get("formId"), tra.get("showType"), tra.get("customParams"), tra.get("closeCallBack")));

        Map<String, Object> report = run("F1-preview");
        // The preview first logs a "donothing" operation on record 31 with empty options, and only
        // then opens the view page.
        assertEquals(Arrays.asList(Arrays.asList("donothing", "soecadm_appremrec", Arrays.asList(31L), Map.of())), Scenarios.log(report, "operate"));
        Map<String, Object> preview = shown(report);
        assertEquals(Arrays.asList("soecadm_appremrec_view", "MainNewTabPage", "预览纪实表-Li Lei"),
                Arrays.asList(preview.get("formId"), preview.get("showType"), preview.get("caption")));
        // The print template id travels with the record and registration ids into the preview
        // page.
        assertEquals(Map.of("id", 31L, "appremregid", 1L, "printtplid", "tplB"), preview.get("customParams"));

        Map<String, Object> edit = shown(run("F1-edit"));
        assertEquals(Arrays.asList("soecadm_appremrec", 32L, "EDIT", "修改纪实表-Wang Fang"),
                Arrays.asList(edit.get("formId"), edit.get("pkId"), edit.get("status"), edit.get("caption")));

        // When the registration has no record, the preview opens nothing at all.
        assertTrue(Scenarios.log(run("F1-preview-none"), "ui.showForm").isEmpty());
    }

    @Test
    void f2ShowsAndRequiresTheFieldsOfEachSourceAndType() {
        Map<String, Object> outside = ui(run("F2-outside-person"));
        // For an outside person, the outside-person panel is shown and the employee field is
        // hidden and not required, while name and phone become required.
        assertEquals(Arrays.asList(true, false, false, false, true, true), Arrays.asList(outside.get("outperpanelap"),
                outside.get("employee"), outside.get("changepositionflex"), outside.get("employee!"),
                outside.get("outpername!"), outside.get("telephone!")));

        Map<String, Object> appoint = ui(run("F2-appoint-type"));
        assertEquals(Arrays.asList(true, false, true, false, true, true, true), Arrays.asList(appoint.get("propositionflex"),
                appoint.get("prodismissalflex"), appoint.get("currentinfoflex"), appoint.get("rentryentity.isremjob!"),
                appoint.get("aappointtype!"), appoint.get("acompany!"), appoint.get("isamainpost!")));

        Map<String, Object> remove = ui(run("F2-remove-type"));
        assertEquals(Arrays.asList(true, false, true, false, true, false), Arrays.asList(remove.get("prodismissalflex"),
                remove.get("propositionflex"), remove.get("rentryentity.isremjob!"), remove.get("apostpattern!"),
                remove.get("acadrecategory!"), remove.get("acompany!")));

        // Map.of equality means these four panel flags are the only UI calls when no type is
        // chosen. The empty-prompt panel is shown alone.
        assertEquals(Map.of("currentinfoflex", false, "propositionflex", false, "prodismissalflex", false,
                "emptypromptflex", true), ui(run("F2-no-type")));
        assertEquals(Map.of("isacrpersonnel", true, "isacrpersonnel!", true), ui(run("F2-acr")));

        Map<String, Object> rec = run("F2-rec-enter");
        // Entering from a record hides only the save button. Its one control call limits the type
        // combo to items "0" and "1".
        assertEquals(Map.of("bar_save", false), ui(rec));
        assertEquals(Arrays.asList(Arrays.asList("soecadm_appremreg", "appremtype", "setComboItems", Arrays.asList("0", "1"))),
                Scenarios.log(rec, "ui.control"));
    }

    @Test
    void f3FillsTheGridsFromThePostsOrRelationsAndResetsThem() {
        Map<String, Object> cadre = run("F3-cadre");
        // only the full- and part-time posts that have an appoint-remove relation, primary first; old rows gone
        assertEquals(Arrays.asList(12L, 13L), col(rows(cadre, "ientryentity"), "icompany"));
        List<Map<String, Object>> removal = rows(cadre, "rentryentity");
        assertEquals(Arrays.asList(102L, 103L), col(removal, "rempposorgrelid"));
        assertEquals(Arrays.asList(61L, 61L), col(removal, "rappointtype"));
        // Reference fields stay maps, so the cadre category is compared by its id.
        assertEquals(91L, ((Map<String, Object>) removal.get(0).get("rcadrecategory")).get("id"));
        // The reason-group field is not set at all on rows filled from cadre posts, rather than
        // set to null.
        assertFalse(removal.get(0).containsKey("rapptreasongroup"));

        Map<String, Object> separate = run("F3-separate");
        List<Map<String, Object>> rel = rows(separate, "rentryentity");
        assertEquals(Arrays.asList(202L, 201L), col(rel, "rempposorgrelid"));
        assertEquals(Arrays.asList("1", "2"), col(rel, "rpostpattern"));
        // Only the first appointment row's department-employee value is compared.
        assertEquals(Arrays.asList(52L), Arrays.asList(col(rows(separate, "ientryentity"), "idepemp").get(0)));

        Map<String, Object> none = run("F3-no-employee");
        // Without an employee both grids are emptied, not left with old rows.
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList()), Arrays.asList(rows(none, "ientryentity"), rows(none, "rentryentity")));

        Map<String, Object> reset = run("F3-reset");
        List<Map<String, Object>> rRows = rows(reset, "rentryentity");
        assertEquals(Arrays.asList("1", "1"), col(rRows, "isremjob"));
        assertEquals(Arrays.asList(71L, 71L), col(rRows, "rapptreasongroup"));
        // The reset clears the appointment type while setting the remove-job flag and reason group
        // on every row.
        assertNull(rRows.get(0).get("rappointtype"));
        assertEquals(Arrays.asList(), rows(reset, "aentryentity"));
        // Only the removal grid is refreshed on the client. The emptied "aentryentity" grid gets
        // no view update call.
        assertEquals(Arrays.asList(Arrays.asList("soecadm_appremreg", "rentryentity")), Scenarios.log(reset, "ui.updateView"));
    }

    @Test
    void f4TheLicenceCheckStopsACadreWithItsPrompt() {
        Map<String, Object> report = run("F4-employee");
        // A false result stops the action, and the licence-check result page opens with the
        // blocked employee ids.
        assertEquals(false, Scenarios.result(report));
        Map<String, Object> prompt = shown(report);
        assertEquals("soebs_certverifyresult", prompt.get("formId"));
        assertEquals(Arrays.asList(7L), ((Map<String, Object>) prompt.get("customParams")).get("employeeids"));
        Map<String, Object> notCadre = run("F4-employee-no-cadre");
        assertEquals(true, Scenarios.result(notCadre));
        // An employee without a cadre record passes without any call to the certificate check.
        assertTrue(Scenarios.log(notCadre, "soebs.cert.verify").isEmpty());
    }
}
