/*
 * Checks the result-entry forms of publication batches. The multi form saves each row onto its own
 * batch and links a not-yet-linked person to that batch. The single form completes its batch or
 * refuses one already complete. Saved batches are indexed by id and their per_entity rows
 * compared, and notifications are flattened to level:message strings.
 */
package kd.sihc.soecadm.business.application.service.publication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** U4: the result-entry forms carried onto their batches (ComplFormPubApplication, SaveFormPubApplication). */
@SuppressWarnings("unchecked")
class ResultFormPubApplicationTest {

    private static List<Object> messages(Map<String, Object> report) {
        // Index 1 of a notification entry is the level and index 2 the message, joined as
        // level:message.
        return Scenarios.log(report, "ui.notification").stream().map(d -> d.get(1) + ":" + d.get(2)).collect(Collectors.toList());
    }

    @Test
    void multiFormSavesRowsOntoTheirBatchesAndLinksEachPersonToItsOwnBatch() {
        Map<String, Object> report = Scenarios.file("publication/U4-save-multi");
        assertNull(Scenarios.error(report));
        Map<Object, Map<String, Object>> bats = Scenarios.saved(report, "soecadm_pubbat").stream()
                .collect(Collectors.toMap(b -> b.get("id"), b -> b));
        Map<String, Object> e101 = ((List<Map<String, Object>>) bats.get(1L).get("per_entity")).get(0);
        List<Map<String, Object>> bat2 = (List<Map<String, Object>>) bats.get(2L).get("per_entity");
        // The row of batch 1 takes the feedback flag, the investigation text and result 1.
        assertEquals(List.of(true, "No issue found", "1"), List.of(e101.get("isrecfb"), e101.get("investsit"), e101.get("pubresult")));
        assertEquals(List.of("No feedback", "1"), List.of(bat2.get(0).get("notinvestrsn"), bat2.get(0).get("pubresult")));
        // The second row of batch 2 gets no result.
        assertNull(bat2.get(1).get("pubresult"));
        // person 24, listed on batch 2 but not yet linked, is linked to batch 2
        Map<String, Object> per = Scenarios.saved(report, "soecadm_pubper").get(0);
        assertEquals(List.of(24L, 2L, "3"), List.of(per.get("id"), per.get("pubbatid"), per.get("activitystatus")));
        assertEquals(List.of("success:保存成功。"), messages(report));
    }

    @Test
    void singleFormCompletesItsBatchAndRefusesADoneOne() {
        Map<String, Object> report = Scenarios.file("publication/U4-compl-single");
        Map<String, Object> bat = Scenarios.saved(report, "soecadm_pubbat").get(0);
        Map<String, Object> entry = ((List<Map<String, Object>>) bat.get("per_entity")).get(0);
        // Completing sets the batch status to 1 and marks the entry as initially investigated,
        // with result 1.
        assertEquals(List.of("1", true, "1"), List.of(bat.get("pubstatus"), entry.get("isinitinvest"), entry.get("pubresult")));
        Map<String, Object> per = Scenarios.saved(report, "soecadm_pubper").get(0);
        assertEquals(List.of("1", "Complaint checked, not upheld"), List.of(per.get("activitystatus"), per.get("investsit")));
        assertEquals(List.of("success:完成公示成功。"), messages(report));

        Map<String, Object> done = Scenarios.file("publication/U4-compl-done");
        assertEquals(List.of("error:公示已完成，不能完成公示。"), messages(done));
        // The refused completion saves no person at all.
        assertEquals(List.of(), Scenarios.saved(done, "soecadm_pubper"));
    }
}
