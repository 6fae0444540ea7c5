/*
 * Completes interview bills through the A5 scenario. Both saved soecadm_intconvo bills must get
 * activitystatus "1" and three activity tasks must be logged. The same recorded data is then rerun
 * with the call switched to a look-up by registration id.
 */
package kd.sihc.soecadm.business.domain.intconvo.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** A5: interview bills completed (their tasks passed) and read by registration. */
@SuppressWarnings("unchecked")
class IntConvoDomainServiceTest {

    @Test
    void completingPassesTheTasksOfTheBills() {
        Map<String, Object> report = Scenarios.file("activity/A5-complete");
        assertEquals(Map.of(1L, "1", 2L, "1"), Scenarios.saved(report, "soecadm_intconvo").stream()
                .collect(Collectors.toMap(b -> b.get("id"), b -> b.get("activitystatus"))));
        // The second element of each activity task log entry is the task id, collected in log
        // order.
        assertEquals(List.of(901L, 902L, 903L), Scenarios.log(report, "activity task").stream().map(d -> d.get(1)).collect(Collectors.toList()));

        // fileWith reuses A5's recorded data but overrides call and args. Registration 402 owns
        // bills 2 and 3.
        Map<String, Object> read = Scenarios.fileWith("activity/A5-complete", "{\"call\": \"kd.sihc.soecadm.business.domain.intconvo."
                + "service.IntConvoDomainService#getIntConvoBillsByAppRemRegId\", \"args\": [[402]]}");
        assertEquals(List.of(2L, 3L), ((List<Map<String, Object>>) Scenarios.result(read)).stream().map(b -> b.get("id")).collect(Collectors.toList()));
    }
}
