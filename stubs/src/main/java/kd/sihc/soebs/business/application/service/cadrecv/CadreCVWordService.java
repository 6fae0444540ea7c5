/* Stand-in for the sibling module's cadre CV/Word file service (not the real one). Files live on local
 * disk through the platform's file-service stand-in (kd.bos.fileservice.LocalFileStore); a download url
 * is the file's absolute local path. saveAndGetAttachmentUrl gives the url of the stored file (a file in
 * the temporary area is first saved to the file service under the form); saveAndGetAttachmentUrlWithTempFile
 * copies the file into the temporary area under the given name and gives that copy's url. Each call is
 * written to the host log. */
package kd.sihc.soebs.business.application.service.cadrecv;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import kd.bos.fileservice.LocalFileStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import standin.HostLog;

public class CadreCVWordService {

    public CadreCVWordService() {
    }

    public String saveAndGetAttachmentUrl(String filePath, String formId, String permItem) {
        File file = LocalFileStore.resolve(filePath);
        String url = file == null ? filePath : file.getAbsolutePath();
        Map<String, Object> probe = Collections.singletonMap("url", url);
        if (file != null && file.isFile() && AttachmentServiceHelper.isTempAttachment(probe)) {
            url = AttachmentServiceHelper.saveTempToFileService(url, "soebs", formId, "cv", file.getName());
        }
        HostLog.add("file.attachmentUrl", filePath, formId, permItem, url);
        return url;
    }

    public String saveAndGetAttachmentUrlWithTempFile(String filePath, String fileName) {
        File file = LocalFileStore.resolve(filePath);
        if (file == null || !file.isFile()) {
            throw new IllegalArgumentException("file not found: " + filePath);
        }
        try {
            File copy = LocalFileStore.write(LocalFileStore.tempRoot(), fileName, Files.newInputStream(file.toPath()));
            HostLog.add("file.tempFile", filePath, fileName, copy.getAbsolutePath());
            return copy.getAbsolutePath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
