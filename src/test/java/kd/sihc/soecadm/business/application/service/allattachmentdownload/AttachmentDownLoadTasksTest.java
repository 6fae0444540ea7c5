package kd.sihc.soecadm.business.application.service.allattachmentdownload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** T4: each download task ends with a custom-data url to a zip of the attachments it was given. */
class AttachmentDownLoadTasksTest {

    /** Runs the scenario; gives the zip's entries (name -> text), the url's form and the progress reports. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(String name) throws IOException {
        Map<String, Object> report = Scenarios.file("export/" + name);
        List<List<Object>> custom = Scenarios.log(report, "task.customdata");
        assertEquals(1, custom.size());
        Map<String, Object> data = (Map<String, Object>) custom.get(0).get(1);
        assertEquals("true", data.get("success"));
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile((String) data.get("url"))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        List<Object> progress = new ArrayList<>();
        Scenarios.log(report, "task.progress").forEach(p -> progress.add(p.get(1) + " " + p.get(2)));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("zip", entries);
        result.put("form", Scenarios.log(report, "attachment.url").get(0).get(0));
        result.put("progress", progress);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Test
    void eachTaskZipsTheAttachmentsItWasGivenAndReportsProgress() throws IOException {
        Map<String, Object> multi = run("T4-attinfo");
        assertEquals(Map.of("Motion/Li/motion.txt", "motion of Li", "Motion/Wang/motion.txt", "motion of Wang",
                "Vote/Li/vote.txt", "vote of Li"), multi.get("zip"));
        List<Object> progress = (List<Object>) multi.get("progress");
        assertEquals("0 开始执行", progress.get(0));
        // then the count as read while the worker runs (how far it got depends on timing)
        for (Object p : progress.subList(1, progress.size())) {
            assertTrue(p.toString().matches("(0|33|66|100) 关闭弹窗将导致下载任务终止，请勿关闭弹窗。\n共3个附件，当前已获取[0-3]个附件。"), p.toString());
        }

        // grouped by activity, one folder level; the source without a panel is skipped
        Map<String, Object> single = run("T4-single");
        assertEquals(Map.of("Registration/form.txt", "motion of reg 1", "Registration/form(1).txt", "motion of reg 2"),
                single.get("zip"));
        assertEquals("soecadm_appremreg", single.get("form"));

        // no attachment expected: the code's message, and an empty zip under the record form's url
        Map<String, Object> none = run("T4-apprec-none");
        assertEquals(Map.of(), none.get("zip"));
        assertEquals("soecadm_appremrec", none.get("form"));
        assertEquals("0 附件已不存在，无法下载。", ((List<Object>) none.get("progress")).get(1));
    }
}
