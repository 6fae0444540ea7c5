/*
 * Replays the OA callback scenario and checks which dispatch batches it saves, how many
 * activity-task log entries and waiting-dispatch records follow, and that a save operation on the
 * same fixture changes nothing.
 */
package kd.sihc.soecadm.business.application.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** T7: the OA callback runs once per entryentity row of the test bill (a row without a batch id changes nothing). */
class OACallBackPluginTest {

    @Test
    void eachRowUpdatesItsBatch() {
        Map<String, Object> report = Scenarios.file("oa/T7-callback-rows");
        assertNull(Scenarios.error(report));
        List<Map<String, Object>> batches = Scenarios.saved(report, "soecadm_dispbatch");
        assertEquals(List.of(100L, 110L), batches.stream().map(b -> b.get("id")).collect(Collectors.toList()));
        // The second batch, id 110, takes its dispatch number and OA status from its row.
        assertEquals(List.of("FW-8", "D"), List.of(batches.get(1).get("dispbatchnumber"), batches.get(1).get("oabillstatus")));
        assertEquals(2, Scenarios.log(report, "activity task").size());
        assertEquals(2, Scenarios.saved(report, "soecadm_waitdisp").size());
        // another operation does nothing
        Map<String, Object> other = Scenarios.fileWith("oa/T7-callback-rows",
                "{\"args\": [{\"operateKey\": \"save\", \"source\": {\"$operate\": \"save\"}}]}");
        // fileWith replaces the args so the operate key is save, and the report's changed map must
        // then be empty.
        assertEquals(Map.of(), other.get("changed"));
    }
}
