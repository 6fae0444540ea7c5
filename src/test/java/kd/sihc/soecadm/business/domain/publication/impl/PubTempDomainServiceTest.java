/*
 * Checks the preview parameters built for a publication template: the batch fields, the acceptance
 * contact and one row per person, shown through the soebs_tempreview form. params asserts the
 * form, target and show type of the first shown form and returns its custom parameters for each
 * scenario to inspect. Further scenarios cover a published batch refreshed as read-only, a batch
 * with no template, and the label map of the template fields.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** U5: the publication template parameters and labels of a batch and its persons. */
class PubTempDomainServiceTest {

    /**
     * Every preview must open in the flex_tmplview container with show type InContainer; otherwise
     * the helper fails before returning.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(Map<String, Object> report) {
        List<List<Object>> forms = Scenarios.log(report, "ui.showForm");
        Map<String, Object> form = (Map<String, Object>) forms.get(0).get(1);
        assertEquals(List.of("soebs_tempreview", "flex_tmplview", "InContainer"),
                List.of(form.get("formId"), form.get("targetKey"), form.get("showType")));
        return (Map<String, Object>) form.get("customParams");
    }

    @SuppressWarnings("unchecked")
    @Test
    void buildsThePreviewParametersOfTheBatchAndItsPersons() {
        Map<String, Object> report = Scenarios.file("pubtemp/U5-preview");
        Map<String, Object> p = params(report);
        // isedit "1" marks an editable preview, and the rich text is passed through unchanged.
        assertEquals(List.of("publicity", 5L, "Notice", "2024-05-01", "2024-05-08", "1", "<p>text</p>"),
                List.of(p.get("parusescene"), p.get("partemmanage"), p.get("pubtitle"), p.get("pubstartdate"),
                        p.get("pubenddate"), p.get("isedit"), p.get("richtext")));
        // The acceptance contact arrives as a one-row list of phone, mailbox, person and
        // department.
        assertEquals(List.of(Map.of("accphone", "123", "accmailbox", "a@b.c", "accby", "Zhang", "accdepartment", "HR")), p.get("accinfo"));
        List<Map<String, Object>> persons = (List<Map<String, Object>>) p.get("accperinfo");
        Map<String, Object> employee = persons.get(0);
        assertEquals(List.of("Li Lei", "1980-02-03", "M", "Han", "Member", "Doctor", "2002-07-01", "Finance Director"),
                List.of(employee.get("fullname"), employee.get("birthdate"), employee.get("gender"), employee.get("nation"),
                        employee.get("poloutlook"), employee.get("higedu"), employee.get("workdate"), employee.get("appposition")));
        // on-duty posts of one org are joined; a position wins over the job of the same relation
        assertEquals("GroupFinance DeptManager，Analyst", employee.get("curposition"));
        Map<String, Object> outsider = persons.get(1);
        // Only four fields are checked for the second person, and its birthdate holds just a year.
        assertEquals(List.of("Han Mei", "1985", "F", "Master"),
                List.of(outsider.get("fullname"), outsider.get("birthdate"), outsider.get("gender"), outsider.get("higedu")));
        Map<String, Object> cache = (Map<String, Object>) ((Map<String, Object>) report.get("view")).get("pageCache");
        // The built parameters are also cached as JSON text under pubtmpl.
        assertTrue(cache.get("pubtmpl").toString().contains("\"pubtitle\":\"Notice\""));

        // a published batch on refresh: read only, no rich text, save hidden, unknown persons skipped
        Map<String, Object> published = Scenarios.file("pubtemp/U5-published-refresh");
        Map<String, Object> q = params(published);
        // A published batch is previewed with isedit "0".
        assertEquals("0", q.get("isedit"));
        // The richtext key is left out entirely, not set to an empty value.
        assertFalse(q.containsKey("richtext"));
        // Only one person row remains once unknown persons are skipped.
        assertEquals(1, ((List<Object>) q.get("accperinfo")).size());
        // The save button of the batch form is hidden.
        assertTrue(Scenarios.log(published, "ui.setVisible").contains(List.of("soecadm_pubbat", false, List.of("bar_save"))));

        // no template: the preview is hidden and nothing is shown
        Map<String, Object> none = Scenarios.file("pubtemp/U5-no-template");
        // Without a template, the refresh button and the preview container are hidden in a single
        // call.
        assertEquals(List.of(List.of("soecadm_pubbat", false, List.of("btn_refresh", "flex_tmplview"))), Scenarios.log(none, "ui.setVisible"));
        assertTrue(Scenarios.log(none, "ui.showForm").isEmpty());

        // The label look-up maps template field keys to their display names.
        assertEquals(Map.of("fullname", "Name", "curposition", "Current post", "pubtitle", "Title"),
                Scenarios.result(Scenarios.file("pubtemp/U5-labels")));
    }
}
