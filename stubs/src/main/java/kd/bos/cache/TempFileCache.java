/* Stand-in for the platform's temporary file cache (not the real one): files are written under
 * <java.io.tmpdir>/standin-files/temp and their URL is the absolute local path (see
 * kd.bos.fileservice.LocalFileStore). compress() really zips the files the URLs point to. The time-out
 * argument is recorded only: nothing expires while the process runs. Each write is added to the host log
 * ("file.temp" / "file.compress"). */
package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.fileservice.LocalFileStore;
import standin.HostLog;

public class TempFileCache {
    /** Stores the stream as a temporary file with the given name and gives its URL. */
    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        File file = LocalFileStore.write(LocalFileStore.tempRoot(), name, in);
        String url = file.getAbsolutePath();
        HostLog.add("file.temp", name, url, timeout);
        return url;
    }

    /**
     * Zips the files the URLs point to into one temporary file named after the title and gives its URL.
     * Entries are named after the files; a repeated name gets " (n)" before its extension. URLs that point
     * to no file are left out (and listed in the host log entry).
     */
    public String compress(String title, String[] urls, int timeout) {
        File zip = new File(LocalFileStore.newFolder(LocalFileStore.tempRoot()), LocalFileStore.safeName(title));
        List<String> entries = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        Set<String> used = new HashSet<>();
        try (OutputStream out = Files.newOutputStream(zip.toPath());
             ZipOutputStream zos = new ZipOutputStream(out)) {
            if (urls != null) {
                for (String url : urls) {
                    File file = url == null || url.trim().isEmpty() ? null : LocalFileStore.resolve(url);
                    if (file == null || !file.isFile()) {
                        missing.add(url);
                        continue;
                    }
                    String entryName = uniqueName(file.getName(), used);
                    zos.putNextEntry(new ZipEntry(entryName));
                    Files.copy(file.toPath(), zos);
                    zos.closeEntry();
                    entries.add(entryName);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = zip.getAbsolutePath();
        HostLog.add("file.compress", title, url, entries, missing, timeout);
        return url;
    }

    private static String uniqueName(String name, Set<String> used) {
        String candidate = name;
        int n = 1;
        while (!used.add(candidate)) {
            int dot = name.lastIndexOf('.');
            candidate = dot > 0
                    ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot)
                    : name + " (" + n + ")";
            n++;
        }
        return candidate;
    }
}
