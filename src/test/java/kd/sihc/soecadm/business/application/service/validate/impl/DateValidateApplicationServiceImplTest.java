package kd.sihc.soecadm.business.application.service.validate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** V1: each entry is checked by the strategy its case picks (strategies found by the package scan). */
class DateValidateApplicationServiceImplTest {

    /** entityId -> "ok" or the error message, in result order. */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> outcomes(String scenario) {
        Map<String, Object> report = Scenarios.file(scenario);
        assertNull(Scenarios.error(report));
        Map<Object, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> r : (List<Map<String, Object>>) Scenarios.result(report)) {
            out.put(((Number) r.get("result")).longValue(), Boolean.TRUE.equals(r.get("success")) ? "ok" : r.get("message"));
        }
        return out;
    }

    @Test
    void sameOrgRemovalAndAppointmentDatesAreCheckedByTheirStrategy() {
        Map<Object, Object> expected = new LinkedHashMap<>();
        expected.put(1001L, "ok");                                          // removal after the post's start
        expected.put(1002L, "任职生效日期不能早于免职生效日期2024-03-01。");     // main appointment before the batch's removal
        expected.put(1003L, "任职生效日期须晚于原任职的结束日期2023-06-30。");   // not main: must be after the ended post
        expected.put(1004L, "未获取到用于比较的日期，无法校验生效日期。");       // post the person never held
        expected.put(1005L, "免职生效日期不能早于任职开始日期2024-04-01。");     // disposal form: appoint-remove relation date wins
        expected.put(1006L, "任职生效日期不能早于免职生效日期2024-07-01。");     // no removal in batch: the stored removal
        expected.put(1008L, "任职生效日期不能早于主任职日期2024-08-01。");       // disposal form: the dispatch batch's date
        assertEquals(expected, outcomes("validate/V1-same-org"));           // 1007 (validate off) is not checked
    }

    @Test
    void crossOrgAppointmentsAreCheckedAgainstMoveMainPostAndEarlierPosts() {
        Map<Object, Object> expected = new LinkedHashMap<>();
        expected.put(2001L, "任职生效日期不能早于调动日期2024-06-01。");
        expected.put(2002L, "ok");
        expected.put(2003L, "非主任职的生效日期不能早于主任职的生效日期2024-05-15。");
        expected.put(2004L, "ok");
        expected.put(2005L, "任职生效日期不能早于该人员最早的任职开始日期2019-01-01。");
        assertEquals(expected, outcomes("validate/V1-cross-org"));
    }
}
