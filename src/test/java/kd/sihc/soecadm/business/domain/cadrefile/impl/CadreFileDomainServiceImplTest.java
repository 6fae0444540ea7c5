/*
 * Cadre-file look-ups by person are checked against the V5 scenario's own result. Two further
 * methods of CadreFileDomainServiceImpl are then run on the same recorded data through a rewritten
 * call.
 */
package kd.sihc.soecadm.business.domain.cadrefile.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import testsupport.Scenarios;

/** V5: cadre files looked up by person. */
class CadreFileDomainServiceImplTest {

    /**
     * Reuses the V5 scenario JSON but replaces its call target with the named method and its args
     * with a one-element list holding the person id, so every call sees the same records.
     */
    private static Object call(String method, long person) throws IOException {
        JSONObject s = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/records/V5-cadrefile.json")), StandardCharsets.UTF_8));
        s.put("call", "kd.sihc.soecadm.business.domain.cadrefile.impl.CadreFileDomainServiceImpl#" + method);
        s.put("args", List.of(person));
        return Scenarios.result(Scenarios.run(s.toJSONString()));
    }

    @SuppressWarnings("unchecked")
    @Test
    void currentFilesOfThePersonAndWhetherACadre() throws IOException {
        List<Map<String, Object>> files = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("records/V5-cadrefile"));
        assertEquals(List.of("CF1"), files.stream().map(f -> f.get("number")).toList());
        List<Map<String, Object>> props = (List<Map<String, Object>>) call("selectCadFileNonTsPropByPersonId", 7);
        assertEquals(List.of("chess"), props.stream().map(f -> f.get("hobby")).toList());
        // Person 7 counts as a cadre, while 8 and 9 do not. Each isCadre call reruns the whole
        // scenario from the file.
        assertEquals(List.of(true, false, false), List.of(call("isCadre", 7), call("isCadre", 8), call("isCadre", 9)));
    }
}
