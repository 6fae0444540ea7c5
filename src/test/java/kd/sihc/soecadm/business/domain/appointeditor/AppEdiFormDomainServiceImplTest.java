/*
 * Exercises the appointment-editor forms (soebs_appediform) built when a registration is saved and
 * refreshed from registrations afterwards. The save fixture is rerun with other args, once to load
 * registration 2 and once to pass a registration that is not stored. The update-process fixture
 * text is edited in place to vary modfieldjson and notes_tag. That choice decides whether
 * hand-edited fields and the external resume are kept or rebuilt.
 */
package kd.sihc.soecadm.business.domain.appointeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** V2: the appointment-editor form built on a registration's save and refreshed from the registrations. */
@SuppressWarnings("unchecked")
class AppEdiFormDomainServiceImplTest {

    @Test
    void formsFollowTheRegistrations() {
        Map<String, Object> inner = Scenarios.file("appointeditor/V2-save-inner");
        Map<String, Object> form = Scenarios.saved(inner, "soebs_appediform").get(0);
        // For registration 1 the form carries bill id, person, proposition, reason and the
        // useauthorg flag "1".
        assertEquals(List.of(1L, "Li Lei", "Co BDept BManager", "Talent pool", "1"), List.of(form.get("billid"), form.get("username"),
                form.get("proposition"), form.get("appremreasons"), form.get("useauthorg")));

        // Loading registration 2 through $load gives the other person's form, with proremposition
        // filled and useauthorg "0".
        Map<String, Object> outer = Scenarios.fileWith("appointeditor/V2-save-inner", "{\"args\": [{\"$load\": \"soecadm_appremreg\", \"id\": 2}]}");
        Map<String, Object> outForm = Scenarios.saved(outer, "soebs_appediform").get(0);
        assertEquals(List.of("Wang Fang", "Co BDept BAdvisor", "Term ended", "0"), List.of(outForm.get("username"),
                outForm.get("proremposition"), outForm.get("appremreasons"), outForm.get("useauthorg")));

        // a registration that is not stored: nothing
        Map<String, Object> none = Scenarios.fileWith("appointeditor/V2-save-inner",
                "{\"args\": [{\"$entity\": \"soecadm_appremreg\", \"id\": 99, \"persource\": \"0\"}]}");
        assertEquals(Map.of(), none.get("changed"));

        List<Map<String, Object>> forms = Scenarios.saved(Scenarios.file("appointeditor/V2-update-process"), "soebs_appediform");
        assertEquals("Co BDept BManager", forms.get(0).get("proposition"));
        List<Map<String, Object>> resume = (List<Map<String, Object>>) forms.get(0).get("conentryentity");
        // Resume rows follow the registration's positions in order, earlier post first.
        assertEquals(List.of("Co ADept AClerk", "Co BDept BManager"), List.of(resume.get(0).get("concontent"), resume.get(1).get("concontent")));
        // fields edited by hand stay
        assertEquals(List.of("kept by hand", "Co BDept BAdvisor"), List.of(forms.get(1).get("proposition"), forms.get(1).get("proremposition")));
        // a hand-edited external resume with a blank line: that line gives no row
        String text = Scenarios.text("appointeditor/V2-update-process");
        // Only proposition is marked as edited, so conentryentity is rebuilt from the supplied
        // notes_tag. Its three lines give two rows, because the empty middle line is skipped.
        List<Map<String, Object>> edited = Scenarios.saved(Scenarios.run(text.replace("\"modfieldjson\": \"proposition,conentryentity\"",
                "\"modfieldjson\": \"proposition\", \"notes_tag\": \"2015.07--2019.03  Engineer\\n\\n2019.03--2020.01  Clerk\"")),
                "soebs_appediform");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) edited.get(1).get("conentryentity");
        assertEquals(List.of("Engineer", "Clerk"), List.of(rows.get(0).get("concontent"), rows.get(1).get("concontent")));
        // an external resume already refreshed once (persourceoutresume recorded) is left as it is
        List<Map<String, Object>> refreshed = Scenarios.saved(Scenarios.run(text.replace("\"modfieldjson\": \"proposition,conentryentity\"",
                "\"modfieldjson\": \"proposition,persourceoutresume\", \"notes_tag\": \"2015.07--2019.03  Engineer\"")), "soebs_appediform");
        // With persourceoutresume listed in modfieldjson, the notes text is kept exactly and still
        // yields a single row.
        assertEquals("2015.07--2019.03  Engineer", refreshed.get(1).get("notes_tag"));
        assertEquals("Engineer", ((List<Map<String, Object>>) refreshed.get(1).get("conentryentity")).get(0).get("concontent"));
    }
}
