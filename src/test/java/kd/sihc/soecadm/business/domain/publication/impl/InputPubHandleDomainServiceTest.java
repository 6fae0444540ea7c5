/*
 * A new publication batch is saved from the input form, and the rows written to soecadm_pubbat,
 * soecadm_pubper and bos_attachment are checked along with the result dialog. Accepted persons are
 * linked to the batch with status "3", a person dropped from the list is reset to batch 0 and
 * status "0", and rejected persons are reported with their reasons. A second test shows that a
 * form holding only a terminated person produces an error notification and changes nothing.
 */
package kd.sihc.soecadm.business.domain.publication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** U2: a new publication batch saved from the input form (btn_save through the router). */
@SuppressWarnings("unchecked")
class InputPubHandleDomainServiceTest {

    @Test
    void savesNewBatchWithAcceptedPersonsAndReportsRejected() {
        Map<String, Object> report = Scenarios.file("publication/U2-input-save");
        assertNull(Scenarios.error(report));
        Map<String, Object> bat = Scenarios.saved(report, "soecadm_pubbat").get(0);
        Object batId = bat.get("id");
        // A new batch starts with pushstatus "0".
        assertEquals("0", bat.get("pushstatus"));
        // Only persons 21 and 24 are accepted into per_entity, in that order.
        assertEquals(List.of(21L, 24L), ((List<Map<String, Object>>) bat.get("per_entity")).stream()
                .map(e -> e.get("pubperid")).collect(Collectors.toList()));
        assertEquals(List.of(801L, 802L, 803L), ((List<Map<String, Object>>) bat.get("authentry")).stream()
                .map(e -> ((Map<String, Object>) e.get("authorg")).get("id")).collect(Collectors.toList()));
        // 21 and 24 linked with status 3; 25, dropped from the list, reset
        Map<Object, Map<String, Object>> pers = Scenarios.saved(report, "soecadm_pubper").stream()
                .collect(Collectors.toMap(p -> p.get("id"), p -> p));
        // Person 25 is saved too even though it is not in the batch, because resetting its link
        // writes the row.
        assertEquals(Set.of(21L, 24L, 25L), pers.keySet());
        // The batch id is compared with the value read from the saved batch. The reset link is 0L,
        // not null.
        assertEquals(List.of(batId, "3", batId, "3", 0L, "0"), List.of(pers.get(21L).get("pubbatid"), pers.get(21L).get("activitystatus"),
                pers.get(24L).get("pubbatid"), pers.get(24L).get("activitystatus"), pers.get(25L).get("pubbatid"), pers.get(25L).get("activitystatus")));
        // only the new upload is stored under the batch
        List<Map<String, Object>> files = Scenarios.saved(report, "bos_attachment");
        // The attachment's pkid is the batch id as a string, which ties the upload to the batch.
        assertEquals(List.of("notice.pdf", String.valueOf(batId)), List.of(files.get(0).get("name"), files.get(0).get("pkid")));
        Map<String, Object> result = (Map<String, Object>) Scenarios.log(report, "ui.showForm").get(0).get(1);
        // The caption counts four rows with two saved and two failed. Each failure line pairs a
        // person's name with the reason.
        assertEquals("共4条数据执行保存，成功2条，失败2条。", result.get("caption"));
        assertEquals(List.of("Zhao Min：该公示对象的任免流程已终止，不能保存。", "Sun Yu：该公示对象不是待录入状态，不能保存。"),
                ((Map<String, Object>) result.get("customParams")).get("operateResults"));
        // The input form is closed once after saving.
        assertEquals(1, Scenarios.log(report, "ui.close").size());
    }

    @Test
    void refusesWhenNoPersonCanBeListed() {
        // the person form's bar_save (pubper map) with a terminated person only: message, nothing saved
        Map<String, Object> report = Scenarios.file("publication/U2-input-refused");
        // The notification entry holds the form, the type and the text, in that order.
        assertEquals(List.of(List.of("soecadm_pubbat", "error", "该公示对象的任免流程已终止，不能保存。")),
                Scenarios.log(report, "ui.notification"));
        // An empty changed map means no entity was written.
        assertTrue(((Map<?, ?>) report.get("changed")).isEmpty());
    }
}
