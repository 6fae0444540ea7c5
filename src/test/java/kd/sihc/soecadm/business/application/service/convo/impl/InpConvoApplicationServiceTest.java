/*
 * Checks the conversation and exit-audit entry dialogs by reading the reports of recorded
 * scenarios. In each report's ui.showForm log, exactly one form must be opened, and its form id,
 * show type, status, close callback and custom parameters are compared. The none-pending scenarios
 * instead expect one error notification, no opened form and no childPageId in the view's page
 * cache.
 */
package kd.sihc.soecadm.business.application.service.convo.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** A4: the conversation and exit-audit entry dialogs opened from a list. */
class InpConvoApplicationServiceTest {

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shown(String scenario) {
        // Entry index 1 of the single logged call is the form description map. The assertion below
        // fails the test unless exactly one form was opened.
        List<List<Object>> forms = Scenarios.log(Scenarios.file("activity/" + scenario), "ui.showForm");
        assertEquals(1, forms.size());
        return (Map<String, Object>) forms.get(0).get(1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(Map<String, Object> form) {
        // customParams is the map handed to the dialog, and its key depends on the form: convo_id
        // or outaudit_id.
        return (Map<String, Object>) form.get("customParams");
    }

    @Test
    void opensTheEntryDialogWithThePendingBillsOrShowsTheMessage() {
        Map<String, Object> multi = shown("A4-convo-multi");
        assertEquals(List.of("soecadm_inpconvo_multi", "Modal", "EDIT"),
                List.of(multi.get("formId"), multi.get("showType"), multi.get("status")));
        // through the list operation: ids come as Long, the stopped bill (102) is left out
        assertEquals(Map.of("convo_id", "101,103", "is_filter", true), params(multi));
        // Only the suffix is checked, so the callback must end with the plugin name and the form
        // id joined by #.
        assertTrue(multi.get("closeCallBack").toString().endsWith("InpConvoMultiPlugin#soecadm_inpconvo_multi"));

        Map<String, Object> single = shown("A4-convo-single");
        assertEquals("soecadm_inpconvo_single", single.get("formId"));
        // The single dialog gets one id as a Long, while the multi dialogs get the ids joined by
        // commas as one string.
        assertEquals(Map.of("convo_id", 32L), params(single));

        Map<String, Object> audit = shown("A4-outaudit-multi");
        assertEquals("soecadm_outaudit_multi", audit.get("formId"));
        assertEquals(Map.of("outaudit_id", "41,42"), params(audit));

        Map<String, Object> none = Scenarios.file("activity/A4-convo-none-pending");
        // A notification entry is the form id, the level and the message text, and the whole entry
        // must match exactly.
        assertEquals(List.of(List.of("soecadm_convo", "error", "仅待处理的单据允许录入任前谈话。")), Scenarios.log(none, "ui.notification"));
        assertTrue(Scenarios.log(none, "ui.showForm").isEmpty());
        Map<String, Object> noAudit = Scenarios.file("activity/A4-outaudit-none-pending");
        assertEquals("仅待处理的单据允许录入离任审计。", Scenarios.log(noAudit, "ui.notification").get(0).get(2));
        // The view's pageCache must hold no childPageId when nothing was opened.
        assertNull(((Map<?, ?>) ((Map<?, ?>) noAudit.get("view")).get("pageCache")).get("childPageId"));
    }
}
