/* Stand-in for the sibling base module's download utility (not the real one): the PDF renderer
 * cannot be rebuilt, so toPdf writes the request (title and HTML) to the host log and answers with
 * the temporary-file url under which the rendered file would be offered. */
package kd.sihc.soebs.common.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import standin.HostLog;

public final class DownLoadUtils {

    private static final AtomicLong SEQ = new AtomicLong();

    private DownLoadUtils() {
    }

    public static String toPdf(String title, String html) {
        String fileName = (title == null || title.isEmpty() ? "file" : title) + ".pdf";
        String url = "tempfile/download.do?id=pdf" + SEQ.incrementAndGet() + "&name="
            + URLEncoder.encode(fileName, StandardCharsets.UTF_8);
        HostLog.add("file.toPdf", fileName, url, html == null ? "" : html);
        return url;
    }
}
