/*
 * Checks print and Word export against recorded scenario reports. It covers choosing the default
 * print template and previewing it (S1), building the Word parameters for each record (S2), and
 * handing the files to the user as one download (S3). Each test loads a scenario under "export/"
 * through Scenarios and compares its result, error or logged calls with fixed values. The helpers
 * bos, params and flat turn a result into comparable maps. Expected file names embed TODAY, so
 * they follow the clock of the running machine.
 */
package kd.sihc.soecadm.business.domain.standardformtpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** S1 print template chosen and previewed, S2 Word parameters built, S3 files handed to the user. */
@SuppressWarnings("unchecked")
class StandardFormTplServiceTest {

    /**
     * Computed once, when the class is initialised, from the system clock in the default time
     * zone. A run on 5 March 2024 gives "2024-03-05", which the S2 and S3 file names must end
     * with.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * Returns the scenario's result as a list of Word-download objects, whichever shape the result
     * has.
     */
    private static List<Map<String, Object>> bos(String name) {
        Object result = Scenarios.result(Scenarios.file("export/" + name));
        // A single map result is wrapped in an immutable one-element list, so callers can always
        // index with get(0) or get(1).
        return result instanceof List ? (List<Map<String, Object>>) result : List.of((Map<String, Object>) result);
    }

    /** key -> value of the parameters, nested groups as lists of such maps. */
    private static Map<String, Object> params(Map<String, Object> bo) {
        // The "params" entry must be a list of parameter maps; a missing entry makes flat fail on
        // null.
        return flat((List<Map<String, Object>>) bo.get("params"));
    }

    /**
     * Folds a parameter list into key -> value in first-seen key order. A row with
     * "wordDownParams" becomes a nested map built by recursion; any other row contributes its
     * "value", which may be null.
     */
    private static Map<String, Object> flat(List<Map<String, Object>> params) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map<String, Object> p : params) {
            // For example, a row {key: "单位段落内容", wordDownParams: [...]} becomes a map, so tests
            // can reach inner keys such as "岗位段落内容".
            Object value = p.get("wordDownParams") == null ? p.get("value") : flat((List<Map<String, Object>>) p.get("wordDownParams"));
            String key = (String) p.get("key");
            if (result.containsKey(key)) {
                // a repeated key: all its values in order
                Object old = result.get(key);
                // On the second occurrence the earlier value is wrapped in a new ArrayList; later
                // occurrences find an ArrayList and append to it. Keys a=1, a=2, a=3 give [1, 2,
                // 3]. A null first value survives as a null element.
                List<Object> values = old instanceof ArrayList ? (List<Object>) old : new ArrayList<>(Collections.singletonList(old));
                values.add(value);
                value = values;
            }
            // Keys seen only once keep their plain value, not a one-element list.
            result.put(key, value);
        }
        return result;
    }

    @Test
    void printTemplatesListedDefaultPickedAndPreviewed() {
        // S1-default must return just template 32 mapped to its meta id. S1-none must raise the
        // business exception text that tells the user to set a print template.
        assertEquals(Map.of("32", "meta32"), Scenarios.result(Scenarios.file("export/S1-default")));
        assertEquals("KDBizException: 没有设置打印模板，请在“基础服务云>公共设置>打印配置>维护打印模板”中进行设置。",
                Scenarios.error(Scenarios.file("export/S1-none")));

        Map<String, Object> preview = Scenarios.file("export/S1-preview");
        // Entry 0 of the first "print.exec" log is the task id. Entry 3 is the task list, whose
        // first task carries the template, the record ids and the attachment id.
        Map<String, Object> task = ((List<Map<String, Object>>) Scenarios.log(preview, "print.exec").get(0).get(3)).get(0);
        assertEquals("meta32", task.get("tplId"));
        assertEquals(List.of(5L), task.get("pkIds"));
        // The preview is shown by one setSrc call on the iframe control of the print-selection
        // form. Its download URL is built from the logged task id and the task's attachment id, so
        // the two ids must match those of the same print call.
        assertEquals(List.of("soecadm_selectbosprint", "iframeap", "setSrc",
                        "http://localhost/ierp/api/print/download.do?taskId=" + Scenarios.log(preview, "print.exec").get(0).get(0)
                                + "&attachId=" + task.get("attachId")),
                Scenarios.log(preview, "ui.control").get(0));
    }

    @Test
    void wordParametersOfTheRecordsGiven() {
        List<Map<String, Object>> list = bos("S2-list");
        // Two records for the same person on the same day get the same base name; the second one
        // gets a "(1)" suffix.
        assertEquals(List.of("Li_Review_" + TODAY + ".docx", "Li_Review_" + TODAY + "(1).docx"),
                List.of(list.get(0).get("fileName"), list.get(1).get("fileName")));
        Map<String, Object> second = params(list.get(1));
        // the review-file mapping, the CommonMapping row with no value, then bind field, bind text, display name
        assertEquals(java.util.Arrays.asList("CoDeptHead、BoardMember", null), second.get("现任职拼接字符串"));
        assertEquals("RF2", second.get("编号"));
        assertEquals("Li", second.get("姓名"));
        assertEquals("Co2", second.get("单位"));
        // The date parameter is present but null when the record supplies no date.
        assertEquals(null, second.get("日期"));

        List<Map<String, Object>> pre = bos("S2-pre");
        // Each preparation card carries its bill number next to its file name, in record order.
        assertEquals(List.of("Li_Card_" + TODAY + ".docx", "P61", "Zhao_Card_" + TODAY + ".docx", "P63"),
                List.of(pre.get(0).get("fileName"), pre.get(0).get("billNo"), pre.get(1).get("fileName"), pre.get(1).get("billNo")));

        List<Map<String, Object>> preBill = bos("S2-prebill");
        assertEquals("Wang_Selection_" + TODAY + ".docx", preBill.get(1).get("fileName"));
        Map<String, Object> p = params(preBill.get(1));
        assertEquals(Map.of("选拔内容", "CoDeptHead，Senior的干部。"), p.get("选拔段落"));
        // "单位段落内容" is a nested group, and "岗位段落内容" is repeated inside it, so flat returns it as a
        // list with one map per post.
        List<Object> posts = (List<Object>) ((Map<String, Object>) p.get("单位段落内容")).get("岗位段落内容");
        assertEquals(Map.of("人员信息", "Li，1980年出生，2003年07月参加工作，2005年07月入党，Han，籍贯Hubei，Univ，LLB，毕业于PKULaw专业。2015年03月任现职。"),
                ((Map<String, Object>) posts.get(0)).get("人员段落内容"));
        assertEquals("Wang。", ((Map<String, Object>) posts.get(1)).get("人员职务拼接"));

        Map<String, Object> rec = bos("S2-rec").get(0);
        assertEquals("APPOINTMENT_RECORD", rec.get("bizScenario"));
        // Only the prefix is checked for the appointment record. The date part of its name is not
        // compared here.
        assertTrue(((String) rec.get("fileName")).startsWith("Li_干部选拔任用工作纪实表_"));
        Map<String, Object> r = params(rec);
        assertEquals("Group HR", r.get("人事管理组织"));
        assertEquals("通过，agreed", r.get("动议结论"));
        assertEquals("2024.02.01-2024.02.03，HQ", r.get("考察时间地点"));
        assertEquals("Sun；Qian", r.get("考察组成员"));
        assertEquals("缓议", r.get("会议决议"));
        assertEquals("2024.02.22-2024.02.28，notice board", r.get("任职前公示时间及方式"));
        assertEquals("否，no report", r.get("是否启动调查及调查情况"));
        assertEquals("HR[2024]7", r.get("发文文号"));
        // The form date is given in year, month and day form, unlike the dotted ranges checked
        // above.
        assertEquals("2024年03月05日", r.get("填表日期"));
        assertEquals("一级审批意见", r.get("审批节点名称"));
    }

    @Test
    void oneFileIsDownloadedSeveralAsOneZip() throws IOException {
        List<List<Object>> one = Scenarios.log(Scenarios.file("export/S3-one"), "ui.download");
        assertEquals(1, one.size());
        // With one successful file, exactly one download is logged, and its path (entry 1) points
        // straight at the .docx, not at an archive.
        assertTrue(((String) one.get(0).get(1)).endsWith("s3/Li_Review_2024-03-05.docx"));

        List<List<Object>> several = Scenarios.log(Scenarios.file("export/S3-several"), "ui.download");
        assertEquals(1, several.size());
        List<String> names = new ArrayList<>();
        // Entry 1 of the download log is a local path to the archive, which is opened to read back
        // its contents.
        try (ZipFile zip = new ZipFile((String) several.get(0).get(1))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // Each entry is recorded as "name=content" with its bytes read as UTF-8, so one
                // list compares names, contents and entry order together.
                names.add(e.getName() + "=" + new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // the failed result is left out; the plugin's file is added
        assertEquals(List.of("Li_Review_2024-03-05.docx=word for Li", "Wang_Review_2024-03-05.docx=word for Wang",
                "Extra.docx=from a plugin"), names);
        // The archive name is the entity key plus today's date, while the files inside keep the
        // date stored in their records.
        assertTrue(((String) several.get(0).get(1)).endsWith("soecadm_reviewfile_" + TODAY + ".zip"));
    }
}
