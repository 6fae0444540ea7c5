package kd.sihc.soecadm.business.application.service.appremreg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

@SuppressWarnings("unchecked")
class AppRemRegApplicationJobsTest {

    @Test
    void r6EffectDatesReachChildBillsAndRegistrationEntries() {
        Map<String, Object> report = Scenarios.file("appremreg/R6-effectdate");
        List<Map<String, Object>> apprem = Scenarios.saved(report, "soecadm_apprem");
        assertEquals("2024-07-01 00:00:00", apprem.get(0).get("effectdate"));
        assertEquals("2024-06-30 00:00:00", apprem.get(1).get("effectdate"));
        Map<String, Object> reg = Scenarios.saved(report, "soecadm_appremreg").get(0);
        assertEquals("2024-07-01 00:00:00", ((List<Map<String, Object>>) reg.get("aentryentity")).get(0).get("aacteffdate"));
        assertEquals("2024-06-30 00:00:00", ((List<Map<String, Object>>) reg.get("rentryentity")).get(0).get("racteffdate"));
    }

    @Test
    void r9OnePersonPerRegistration() {
        List<Map<String, Object>> persons = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("appremreg/R9-persons"));
        Map<String, Object> inner = persons.get(0);
        assertEquals("Li Lei", inner.get("xingMing"));
        assertEquals("Co ADept AClerk", inner.get("xianRenZhiWu"));
        assertEquals("Co BDept BManager", inner.get("niRenZhiWu"));
        assertEquals("Talent pool", inner.get("renMianLiYou"));
        String sep = System.lineSeparator();
        assertEquals("2019.03--2024.03  Co ADept AClerk" + sep + "2024.03--         Co BDept BManager" + sep, inner.get("jianLi"));
        Map<String, Object> outer = persons.get(1);
        assertEquals(List.of("Wang Fang", "Female", "1985", "Han", "Master", "Co BDept BAdvisor", "Term ended", "2"),
            List.of(outer.get("xingMing"), outer.get("xingBie"), outer.get("chuShengNianYue"), outer.get("minZu"),
                outer.get("quanRiZhiJiaoYu_XueLi"), outer.get("niMianZhiWu"), outer.get("renMianLiYou"), String.valueOf(outer.get("billId"))));
    }
}
