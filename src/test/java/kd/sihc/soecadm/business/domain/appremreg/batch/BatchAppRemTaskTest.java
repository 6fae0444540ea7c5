/*
 * Runs the batch appointment-registration scenario and checks the outcome per entry. It covers the
 * bill's status, each row's submit status and failure reason, which registrations and child bills
 * remain saved, and the failure notice sent to the submitting user.
 */
package kd.sihc.soecadm.business.domain.appremreg.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

@SuppressWarnings("unchecked")
class BatchAppRemTaskTest {

    @Test
    void t3EachEntryBecomesASubmittedRegistrationOrGetsItsReason() {
        Map<String, Object> report = Scenarios.file("appremreg/T3-batch");
        Map<String, Object> bill = Scenarios.saved(report, "soecadm_batchapprem").get(0);
        assertEquals("B", bill.get("status"));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) bill.get("apprementry");
        // Rows keep entry order: the first submits (B) and the next two fail (C) with the reasons
        // below.
        assertEquals(List.of("B", "C", "C"), rows.stream().map(r -> r.get("submitstatus")).collect(Collectors.toList()));
        assertEquals("该人员已存在流程中的“任免登记”，无法重复提交。", rows.get(1).get("failreason"));
        assertEquals("人员已离职，无法提交任免登记单。", rows.get(2).get("failreason"));
        // only Li Lei's registration and child bill are left; Han Mei's were rolled back
        List<Map<String, Object>> regs = Scenarios.saved(report, "soecadm_appremreg");
        assertEquals(1, regs.size());
        assertEquals(7L, ((Map<String, Object>) regs.get(0).get("employee")).get("id"));
        assertEquals("B", regs.get(0).get("appremstatus"));
        assertEquals(1, Scenarios.saved(report, "soecadm_apprem").size());
        // In the first message.send log entry, index 1 is the text, including its trailing space,
        // and index 3 is the id list [1001].
        List<Object> message = Scenarios.log(report, "message.send").get(0);
        assertEquals("您在2024-06-01提交的批量任免登记“BAT-1”存在失败数据，请及时处理。 ", message.get(1));
        assertEquals(List.of(1001L), message.get(3));
    }
}
