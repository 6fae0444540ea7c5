/*
 * Checks the org permission filters for several users. A user with some orgs gets an in-list, a
 * user holding all orgs gets 1 = 1 or null, and a user with none gets an empty in-list or id = -1.
 * Each case reruns a fixture through fileWith with another user, call or args.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** R12: org permission filters for all, none or the granted orgs. */
@SuppressWarnings("unchecked")
class AuthorityDomainServiceTest {

    /**
     * Renders a filter map as property, cP and value joined by spaces, so each case compares as
     * one string; the value prints in whatever form the report holds.
     */
    private static String filter(Object f) {
        Map<String, Object> m = (Map<String, Object>) f;
        return m.get("property") + " " + m.get("cP") + " " + m.get("value");
    }

    /**
     * Reruns a fixture with the JSON override, requires that no error was reported, and renders
     * the result as a filter.
     */
    private static String result(String scenario, String replaced) {
        Map<String, Object> report = Scenarios.fileWith(scenario, replaced);
        assertNull(Scenarios.error(report));
        return filter(Scenarios.result(report));
    }

    /**
     * Reruns the org-design range fixture as the given user, requires no error, and returns
     * args[0], the event whose parameters the asserts read back.
     */
    private static Map<String, Object> event(String user) {
        Map<String, Object> report = Scenarios.fileWith("authority/R12-org-design-range", "{\"user\": " + user + "}");
        assertNull(Scenarios.error(report));
        return (Map<String, Object>) ((List<Object>) report.get("args")).get(0);
    }

    @Test
    void filtersGiveTheOrgsTheUserMaySee() {
        String reg = "authority/R12-admin-org-filter";
        assertEquals("org in [100,101,102]", filter(Scenarios.result(Scenarios.file(reg))));
        assertEquals("1 = 1", result(reg, "{\"user\": 1002}"));
        assertEquals("org in []", result(reg, "{\"user\": 1003}"));
        // An empty data object also yields no restriction.
        assertEquals("1 = 1", result(reg, "{\"data\": {}}"));
        // template orgs: null (no restriction) for a user who holds all orgs
        Map<String, Object> template = Scenarios.fileWith(reg, "{\"user\": 1002, \"call\": "
                + "\"kd.sihc.soecadm.business.application.external.AuthorityExternalService#getTemplateAuthorizedAdminOrgs\", \"args\": []}");
        assertNull(Scenarios.error(template));
        assertNull(Scenarios.result(template));

        Map<String, Object> granted = event("1001");
        assertEquals(List.of(100, 101), ((Map<String, Object>) granted.get("formShowParameter")).get("useOrgIds"));
        assertEquals(List.of(), granted.get("customQFilters"));
        // A user with no orgs gets the single filter id = -1 instead of an empty filter list.
        assertEquals(List.of("id = -1"), ((List<Object>) event("1003").get("customQFilters")).stream().map(f -> filter(f)).toList());
        // The all-org user gets no useOrgIds at all.
        assertNull(((Map<String, Object>) event("1002").get("formShowParameter")).get("useOrgIds"));

        String hrcs = "authority/R12-hrcs-permission";
        assertEquals("appremreg.org in [100,101]", filter(Scenarios.result(Scenarios.file(hrcs))));
        String service = "kd.sihc.soecadm.business.application.external.HrcsBizDataPermissionService#";
        assertEquals("org in []", result(hrcs, "{\"user\": 1003, \"call\": \"" + service
                + "getUserAdminOrgsF74View\", \"args\": [\"soecadm_appremreg\", \"org\", \"soecadm\"]}"));
        assertEquals("1 = 1", result(hrcs, "{\"call\": \"" + service + "getUserOrgFilter\", \"args\": [\"org\"]}"));
    }
}
