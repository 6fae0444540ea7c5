/*
 * Checks the OA callback of a dispatch batch and the dispatch helper calls through recorded
 * scenario reports. The callback must succeed and carry the OA result onward, checked here: batch
 * number, title, organization and statuses reach the batch, and dates and probation reach each
 * pending-dispatch row. Activity tasks get status 1, child bills their departments, records their
 * position names, and edit records are written per registration. Variants built with fileWith
 * check a refused probation, a reset after a failed sync and a base-info update, and D5 scenarios
 * check cadre info, suspension info and name joining.
 */
package kd.sihc.soecadm.business.application.service.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** D2: the OA callback of a dispatch batch; D5: the cadre-record, suspension and name helpers. */
@SuppressWarnings("unchecked")
class DispBatchApplicationServiceTest {

    /**
     * Base scenario reused by the variants in the second test.
     */
    private static final String OA = "dispatch/D2-oa-callback";

    private static Map<Object, Object> column(Map<String, Object> report, String entity, String field) {
        // Values pass through String.valueOf, so numbers, dates and nested maps are compared by
        // their printed form, for example 6 and 12 for probation.
        return Scenarios.saved(report, entity).stream().collect(Collectors.toMap(r -> r.get("id"), r -> String.valueOf(r.get(field))));
    }

    @Test
    void oaResultReachesBatchPendingBillsChildBillsAndRecords() {
        Map<String, Object> report = Scenarios.file(OA);
        // The result is a map whose success flag must equal true.
        assertEquals(true, ((Map<String, Object>) Scenarios.result(report)).get("success"));
        Map<String, Object> batch = Scenarios.saved(report, "soecadm_dispbatch").get(0);
        assertEquals(List.of("FW-2024-7", "Appointment notice", "Party committee", "D", "D"), List.of(batch.get("dispbatchnumber"),
                batch.get("dispbatchtitle"), batch.get("dispbatchorg"), batch.get("oabillstatus"), batch.get("dispbillstatus")));
        // row 202 has its own date, row 201 takes the batch date; probation per row
        assertEquals(Map.of(201L, "1", 202L, "1"), column(report, "soecadm_waitdisp", "activitystatus"));
        assertEquals(Map.of(201L, "2024-05-01 00:00:00", 202L, "2024-06-01 00:00:00"), column(report, "soecadm_waitdisp", "actuallyeffectdate"));
        assertEquals(Map.of(201L, "6", 202L, "12"), column(report, "soecadm_waitdisp", "probtionperiod"));
        assertEquals(Map.of(901L, "1", 902L, "1"), column(report, "hrcs_activitytask", "status"));
        // A department prints as its whole entity map, so both the id and the name take part in
        // the comparison.
        assertEquals(Map.of(301L, "{$entity=adminorg, id=71, name=Dept A}", 302L, "{$entity=adminorg, id=72, name=Dept B}"),
                column(report, "soecadm_apprem", "department"));
        // The position name joins company, department and position names with no separator; for
        // example, Co A, Dept A and Head give Co ADept AHead.
        assertEquals(Map.of(601L, "Co ADept AHead", 602L, "Co BDept BClerk"), column(report, "soecadm_appremrec", "apositionname"));
        // Two edit records are saved.
        assertEquals(2, Scenarios.saved(report, "soebs_appedirecord").size());
        // the registrations of the batch rows get their position names and edit records written
        assertEquals(List.of(401L, 402L), Scenarios.log(report, "soebs.appedirecord.update").stream().map(d -> d.get(1))
                .collect(Collectors.toList()));
    }

    @Test
    void badProbationIsRefusedAndAFailedSyncIsReset() {
        // The variant's last argument gives row 201 a probation of 70. The callback refuses it
        // with code SOEBSOI_005 and writes nothing.
        Map<String, Object> bad = Scenarios.fileWith(OA, "{\"args\": [\"100\", \"n\", \"t\", \"o\", \"2024-05-01\", {}, [], [{\"201\": \"70\"}]]}");
        assertEquals("SOEBSOI_005", ((Map<String, Object>) Scenarios.result(bad)).get("code"));
        assertTrue(((Map<String, Object>) bad.get("changed")).isEmpty());

        Map<String, Object> reset = Scenarios.fileWith(OA, "{\"call\": \"kd.sihc.soecadm.business.application.service.disp."
                + "DispBatchApplicationService#updateErrorStatus4OAApi\", \"args\": [\"100\"]}");
        // Resetting batch 100 after a failed sync sets its OA status and both of its rows to A.
        assertEquals(Map.of(100L, "A"), column(reset, "soecadm_dispbatch", "oabillstatus"));
        assertEquals(Map.of(201L, "A", 202L, "A"), column(reset, "soecadm_waitdisp", "activitystatus"));
    }

    @Test
    void cadreRecordSuspensionAndNameHelpers() {
        // the other rows of the same person with a probation period; 301 takes the later date of the summary
        List<Map<String, Object>> cadre = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("dispatch/D5-cadre-info"));
        assertEquals(1, cadre.size());
        // One cadre entry with person 7, org 9 and bill number DB1.
        assertEquals(List.of(7L, 9L, "DB1"), List.of(cadre.get(0).get("empperson"), cadre.get(0).get("org"), cadre.get(0).get("dispbillno")));
        List<Map<String, Object>> offices = (List<Map<String, Object>>) cadre.get(0).get("officeInfos");
        // The first office entry is checked by position and the second by job.
        assertEquals(List.of(81L, 92L), List.of(offices.get(0).get("position"), offices.get(1).get("job")));
        // Probation months come back as int 6 and 12, not as Long. The first entry carries the
        // later effective date.
        assertEquals(List.of("2024-05-10 00:00:00", "2024-05-01 00:00:00", 6, 12), List.of(offices.get(0).get("effectivedate"),
                offices.get(1).get("effectivedate"), offices.get(0).get("probationmonth"), offices.get(1).get("probationmonth")));

        List<Map<String, Object>> suspend = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("dispatch/D5-suspend-info"));
        assertEquals(List.of("FW-1", "Dept A Head", "Dept C Clerk"), List.of(suspend.get(0).get("dispBatchNumber"),
                suspend.get(0).get("aPositionName"), suspend.get(0).get("rPositionName")));
        // The second suspend entry carries an obj map with id 2.
        assertEquals(2L, ((Number) ((Map<String, Object>) suspend.get(1).get("obj")).get("id")).longValue());
        // The third entry holds only the appremId key.
        assertEquals(List.of("appremId"), List.copyOf(suspend.get(2).keySet()));

        // Names are joined by commas, with a bracketed code after a name that has one; Li has
        // none.
        assertEquals("Wang(001),Wang(002),Li", Scenarios.result(Scenarios.file("dispatch/D5-join-names")));

        Map<String, Object> base = Scenarios.fileWith("dispatch/D5-suspend-info", "{\"call\": \"kd.sihc.soecadm.business.application.service."
                + "disp.DispBatchApplicationService#updateBaseInfo\", \"args\": [100, \"FW-9\", \"2024-08-01\"]}");
        // updateBaseInfo on batch 100 writes the new number FW-9.
        assertEquals(Map.of(100L, "FW-9"), column(base, "soecadm_dispbatch", "dispbatchnumber"));
    }
}
