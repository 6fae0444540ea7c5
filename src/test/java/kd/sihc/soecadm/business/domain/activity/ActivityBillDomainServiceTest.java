package kd.sihc.soecadm.business.domain.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** A2: the activity form helpers and ActivityBillDomainService read and update activity bills. */
class ActivityBillDomainServiceTest {

    @SuppressWarnings("unchecked")
    @Test
    void updatesTheBillsOfARegistrationAndFillsThePositionPicker() {
        // the activity names the bill entity; only the bills of registration 10 get the operate status
        List<Map<String, Object>> saved = Scenarios.saved(Scenarios.file("activity/A2-operate-status"), "soecadm_announce");
        assertEquals(List.of(1L, 2L), List.of(saved.get(0).get("id"), saved.get(1).get("id")));
        assertTrue(saved.stream().allMatch(b -> "1".equals(b.get("operatestatus")) && "0".equals(b.get("activitystatus"))));
        // an unknown activity changes nothing
        Map<String, Object> unknown = Scenarios.file("activity/A2-unknown-activity");
        assertEquals(Map.of(), unknown.get("changed"));

        List<Map<String, Object>> status = Scenarios.saved(Scenarios.file("activity/A2-activity-status"), "soecadm_convo");
        assertEquals(2, status.size());
        assertTrue(status.stream().allMatch(b -> "1".equals(b.get("activitystatus")) && (Long) b.get("appremregid") == 10L));

        // the position picker is limited to the org and gets it as custom parameters
        Map<String, Object> event = (Map<String, Object>) ((List<Object>) Scenarios.file("activity/A2-position-filter").get("args")).get(1);
        Map<String, Object> filter = ((List<Map<String, Object>>) event.get("customQFilters")).get(0);
        assertEquals(List.of("adminorg", 300L), List.of(filter.get("property"), ((Number) filter.get("value")).longValue()));
        Map<String, Object> params = (Map<String, Object>) ((Map<String, Object>) event.get("formShowParameter")).get("customParams");
        assertEquals(300L, ((Number) params.get("adminorg.id")).longValue());
        assertEquals("[300]", params.get("stdpos_applicableorg_lsit").toString());
        assertTrue(params.get("bizQFilterKey").toString().contains("adminorg"));
    }
}
