package kd.sihc.soecadm.business.application.service.operate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** U1: publication operation keys routed to their strategies (the other keys run in the U2-U4 tests). */
class OperateExecutionApplicationServiceTest {

    @Test
    void listKeyGoesToItsStrategyOverCapIsRefusedUnknownKeyIgnored() {
        // tbl_del on the list: DeletePubApplication unlinks the persons of the deleted batches 1 and 2
        Map<String, Object> delete = Scenarios.file("publication/U3-delete-list");
        assertNull(Scenarios.error(delete));
        List<Map<String, Object>> pers = Scenarios.saved(delete, "soecadm_pubper");
        assertEquals(List.of(11L, 12L), List.of(pers.get(0).get("id"), pers.get(1).get("id")));
        assertEquals(List.of(0L, "0", 0L, "2"), List.of(pers.get(0).get("pubbatid"), pers.get(0).get("activitystatus"),
                pers.get(1).get("pubbatid"), pers.get(1).get("activitystatus")));

        // 201 selected rows: only the tip, nothing runs
        Map<String, Object> cap = Scenarios.file("publication/U1-over-cap");
        assertEquals(List.of(List.of("soecadm_pubbat", "tip", "最多可选择200条数据执行。")), Scenarios.log(cap, "ui.notification"));
        assertTrue(((Map<?, ?>) cap.get("changed")).isEmpty());

        // a key no strategy is registered for: nothing at all
        Map<String, Object> unknown = Scenarios.file("publication/U1-unknown-key");
        assertNull(Scenarios.error(unknown));
        assertTrue(((List<?>) unknown.get("hostLog")).isEmpty());
        assertTrue(((Map<?, ?>) unknown.get("changed")).isEmpty());
    }

    @Test
    void formKeyGoesToItsStrategy() {
        // btn_viewpub on the bill: ViewPubApplication opens the publication view of the bill's batch
        Map<String, Object> view = Scenarios.file("publication/U3-view");
        @SuppressWarnings("unchecked")
        Map<String, Object> shown = (Map<String, Object>) Scenarios.log(view, "ui.showForm").get(0).get(1);
        assertEquals("soecadm_pubview", shown.get("formId"));
        assertEquals("Modal", shown.get("showType"));
        assertEquals(Map.of("pubbatid", 1L, "pageId", "bill1"), shown.get("customParams"));
    }
}
