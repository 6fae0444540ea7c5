/*
 * Checks the sub-check nodes through one complaint scenario and its variants. Completing writes
 * the bill's status, conclusion, joined conclusion text and modifier, finishes the activity task
 * and returns 1. Passing a review node updates that bill and task 902, and a registration with no
 * node returns 0 and writes nothing. Assembling a review bill yields rows with instance ids 902
 * and 903.
 */
package kd.sihc.soecadm.business.application.service.subcheck.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** A6: sub-check nodes built (merged into the pending bill), filled and passed; stopping is in ActivityBillStopHooksTest. */
@SuppressWarnings("unchecked")
class SubCheckCommonApplicationServiceTest {

    private static final String FILE = "activity/A6-subcheck-complete";
    /**
     * Prefix of the call target; the method name follows #.
     */
    private static final String APP = "kd.sihc.soecadm.business.application.service.subcheck.form.SubCheckCommonApplicationService#";

    @Test
    void buildsFillsAndPassesSubCheckNodes() {
        Map<String, Object> complete = Scenarios.file(FILE);
        // The call returns 1L here, against 0L when no node matches.
        assertEquals(1L, Scenarios.result(complete));
        Map<String, Object> bill = Scenarios.saved(complete, "soecadm_complaintrep").get(0);
        // conobssplice must equal a fixed leading text followed by the conclusion note.
        assertEquals(List.of("1", "B", "影响任免，no complaint upheld", 1001L), List.of(bill.get("activitystatus"), bill.get("conobs"),
                bill.get("conobssplice"), bill.get("modifier")));
        assertEquals("1", Scenarios.saved(complete, "hrcs_activitytask").get(0).get("status"));

        Map<String, Object> pass = Scenarios.fileWith(FILE, "{\"call\": \"" + APP + "updateSubCheck4CompleteActivity\", \"args\": [\"arcver\", 402]}");
        assertEquals("1", Scenarios.saved(pass, "soecadm_reviewfile").get(0).get("activitystatus"));
        assertEquals(902L, Scenarios.saved(pass, "hrcs_activitytask").get(0).get("id"));

        // no node for registration 409: nothing is written
        Map<String, Object> missing = Scenarios.fileWith(FILE, "{\"args\": [\"comver\", \"2024-05-01\", 1001, \"A\", null, 409, true]}");
        assertEquals(0L, Scenarios.result(missing));
        assertTrue(((Map<?, ?>) missing.get("changed")).isEmpty());

        Map<String, Object> build = Scenarios.fileWith(FILE, "{\"call\": \"kd.sihc.soecadm.business.domain.subcheck.service."
                + "ReviewFileDomainService#assembleActivityBill\", \"args\": [303, 1201, 903, 0]}");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) Scenarios.saved(build, "soecadm_reviewfile").get(0).get("perpositionentity");
        // The saved review bill holds rows with instance ids 902 then 903, so 903 comes after 902.
        assertEquals(List.of(902L, 903L), List.of(rows.get(0).get("instanceid"), rows.get(1).get("instanceid")));
    }
}
