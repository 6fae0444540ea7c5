package kd.sihc.soecadm.business.queryservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** F13: the query services give the stored rows their filters name. */
class QueryServicesTest {

    /** The scenario's data with another call. */
    static Object call(String scenario, String call, String args) {
        Map<String, Object> report = Scenarios.fileWith(scenario, "{\"call\": \"" + call + "\", \"args\": " + args + "}");
        assertNull(Scenarios.error(report));
        return Scenarios.result(report);
    }

    @SuppressWarnings("unchecked")
    static List<Long> ids(Object rows) {
        List<Long> ids = new ArrayList<>();
        for (Object row : rows instanceof List ? (List<Object>) rows : List.of(rows)) {
            ids.add(((Number) ((Map<String, Object>) row).get("id")).longValue());
        }
        ids.sort(null);
        return ids;
    }

    @Test
    void queriesGiveTheNamedRows() {
        String q = "kd.sihc.soecadm.business.queryservice.";
        // registration of a person: stopped, waiting and done-and-effective ones left out
        assertEquals(List.of(11L, 15L), ids(Scenarios.result(Scenarios.file("queries/F13-registration"))));
        assertEquals(List.of(11L, 14L), ids(call("queries/F13-registration", q + "AppRemRegQueryService#getAppRemRegInfos", "[[11, 14, 99]]")));
        // appointment bills (type 1) of a registration
        assertEquals(List.of(111L, 113L), ids(call("queries/F13-registration", q + "AppRemRegQueryService#getAppInfos", "[11]")));
        // the request of a detail row
        assertEquals(List.of(15L), ids(call("queries/F13-registration", q + "AppRemRegQueryService#getAppRemReg", "[151]")));
        // motion pre-list by bill number, record pre-list by motion; no motion id gives no query
        assertEquals(List.of(22L), ids(Scenarios.result(Scenarios.file("queries/F13-prelists"))));
        String recPre = q + "apprempre.DemRecPreQueryService#queryDemRecPreIdByMotionPreId";
        assertEquals(31L, call("queries/F13-prelists", recPre, "[22]"));
        assertNull(call("queries/F13-prelists", recPre, "[21]"));
        assertNull(call("queries/F13-prelists", recPre, "[0]"));
        // evaluation persons by relation or person, newest per person, stopped ones left out
        assertEquals(List.of(42L, 43L), ids(Scenarios.result(Scenarios.file("queries/F13-evalpersons"))));
        assertEquals(List.of(42L, 43L, 44L), ids(call("queries/F13-evalpersons",
                q + "demeval.impl.DemEvalPerQueryServiceImpl#getDemEvalPerByEmpposorgrelAndAppRemPerIds", "[[801], [90, 91], true]")));
    }
}
