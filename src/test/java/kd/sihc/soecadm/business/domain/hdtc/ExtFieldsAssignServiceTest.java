/*
 * The V6 extension-field copy is checked by comparing the whole target object, the second args
 * entry, with one expected map. Any extra, missing or changed key fails the test.
 */
package kd.sihc.soecadm.business.domain.hdtc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** V6: the extension fields named are copied where both objects have them. */
class ExtFieldsAssignServiceTest {

    @SuppressWarnings("unchecked")
    @Test
    void copiesTheNamedFieldsBothObjectsHave() {
        Map<String, Object> to = ((List<Map<String, Object>>) Scenarios.file("records/V6-extfields").get("args")).get(1);
        assertEquals(Map.of("$entity", "soecadm_appremcoll", "id", 2L, "ext_hobby", "chess", "ext_level", 3L, "ext_note", "keep"), to);
    }
}
