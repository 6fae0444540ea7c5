/* Stand-in for the sibling module's Word generation service (not the real one). The Word renderer cannot be
 * rebuilt: a "document" is a plain UTF-8 text file holding the template id, the record and one line per
 * placeholder parameter (key = value, list values joined by "; "), written under
 * <java.io.tmpdir>/standin-files/word/ through the file-service stand-in (kd.bos.fileservice.LocalFileStore)
 * and recorded in the host log ("file.word").
 * Templates are rows of the stand-in entity soebs_wordfiletmp in standin.Store: id, name, number,
 * bizscenario (BizScenarioEnum code, empty = any), enable ("0" = off), entry paramentry with paramkey (the
 * placeholders). queryTpl answers (template id, placeholder keys), or null when the template is missing,
 * off or of another scenario. Each download result is a map with code (DownLoadResultEnum code) and data
 * (a DownLoadResultBO) or message. */
package kd.sihc.soebs.business.domain.word.impl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.LocalFileStore;
import kd.sdk.sihc.soebs.common.WordDownParam;
import kd.sihc.soebs.business.domain.word.DownLoadWordDomainService;
import kd.sihc.soebs.business.domain.word.bo.DownLoadResultBO;
import kd.sihc.soebs.business.domain.word.bo.DownLoadWordBO;
import kd.sihc.soebs.common.enums.BizScenarioEnum;
import kd.sihc.soebs.common.enums.DownLoadResultEnum;
import standin.HostLog;
import standin.Store;

import org.apache.commons.lang3.tuple.Pair;

public class DownLoadWordDomainServiceImpl implements DownLoadWordDomainService {

    public DownLoadWordDomainServiceImpl() {
    }

    @Override
    public Pair<Long, List<String>> queryTpl(BizScenarioEnum bizScenario, long tplId) {
        DynamicObject tpl = Store.load("soebs_wordfiletmp", tplId);
        if (tpl == null || "0".equals(tpl.getString("enable"))) {
            return null;
        }
        String scenario = tpl.getString("bizscenario");
        if (bizScenario != null && scenario != null && !scenario.isEmpty() && !scenario.equals(bizScenario.getCode())) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        for (DynamicObject row : tpl.getDynamicObjectCollection("paramentry")) {
            String key = row.getString("paramkey");
            if (key != null && !key.isEmpty()) {
                keys.add(key);
            }
        }
        return Pair.of(tpl.getLong("id"), keys);
    }

    @Override
    public List<Map<String, Object>> downLoadFile(List<DownLoadWordBO> downLoadWordBOs) {
        List<Map<String, Object>> results = new ArrayList<>();
        if (downLoadWordBOs == null) {
            return results;
        }
        for (DownLoadWordBO bo : downLoadWordBOs) {
            Map<String, Object> result = new HashMap<>(4);
            if (bo.getTplId() == null || bo.getTplId() == 0L) {
                result.put("code", DownLoadResultEnum.FAIL.getCode());
                result.put("message", "no template");
                results.add(result);
                continue;
            }
            StringBuilder text = new StringBuilder();
            text.append("template: ").append(bo.getTplId()).append('\n');
            text.append("scenario: ").append(bo.getBizScenario() == null ? "" : bo.getBizScenario().getCode()).append('\n');
            text.append("record: ").append(bo.getDataId() == null ? "" : bo.getDataId())
                .append(' ').append(bo.getBillNo() == null ? "" : bo.getBillNo()).append('\n');
            if (bo.getParams() != null) {
                for (WordDownParam param : bo.getParams()) {
                    append(text, param);
                }
            }
            byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
            File file = LocalFileStore.write(new File(LocalFileStore.root(), "word"),
                bo.getFileName() == null ? "document.docx" : bo.getFileName(), new ByteArrayInputStream(bytes));
            HostLog.add("file.word", bo.getTplId(), bo.getFileName(), bo.getDataId(), file.getAbsolutePath());
            result.put("code", DownLoadResultEnum.SUCCESS.getCode());
            result.put("data", new DownLoadResultBO(file.getAbsolutePath(), bytes.length));
            results.add(result);
        }
        return results;
    }

    private static void append(StringBuilder text, WordDownParam param) {
        if (param == null) {
            return;
        }
        Object value = param.getValue();
        String shown = value instanceof Collection
            ? String.join("; ", ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new))
            : value == null ? "" : String.valueOf(value);
        text.append(param.getKey()).append(" = ").append(shown).append('\n');
        if (param.getWordDownParams() != null) {
            for (WordDownParam child : param.getWordDownParams()) {
                append(text, child);
            }
        }
    }
}
