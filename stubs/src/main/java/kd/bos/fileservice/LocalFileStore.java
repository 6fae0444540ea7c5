/* Stand-in helper for the platform's file service (not part of the platform): files live on local disk under
 * <java.io.tmpdir>/standin-files, and a file's URL is its absolute local path. resolve() turns any URL the
 * code may hold back into the local file: it drops the client context path or domain URL in front of it,
 * a "file:" prefix and a query string, decodes %-escapes, and reads a relative path against the root (or as an absolute path
 * that lost its leading "/", when such a file exists). */
package kd.bos.fileservice;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;

public final class LocalFileStore {
    private static final AtomicLong COUNTER = new AtomicLong();

    private LocalFileStore() {
    }

    /** The root folder, created when missing. */
    public static File root() {
        File root = new File(System.getProperty("java.io.tmpdir"), "standin-files");
        root.mkdirs();
        return root;
    }

    /** The temporary-file area (TempFileCache). */
    public static File tempRoot() {
        File dir = new File(root(), "temp");
        dir.mkdirs();
        return dir;
    }

    /** The local file a URL or path stands for (it may not exist). */
    public static File resolve(String url) {
        if (url == null) {
            return null;
        }
        String path = url.trim();
        String context = RequestContext.get().getClientFullContextPath();
        if (context != null && !context.isEmpty()) {
            String noSlash = context.endsWith("/") ? context.substring(0, context.length() - 1) : context;
            if (path.startsWith(noSlash)) {
                path = path.substring(noSlash.length());
            }
        }
        if (path.startsWith("file:")) {
            path = path.substring("file:".length());
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.indexOf('%') >= 0) {
            try {
                path = URLDecoder.decode(path, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not escaped text: keep it as it is
            }
        }
        while (path.startsWith("//")) {
            path = path.substring(1);
        }
        File file = new File(path);
        if (file.isAbsolute() && (file.exists() || path.startsWith(root().getPath()))) {
            return file;
        }
        if (!file.isAbsolute() && !path.isEmpty() && new File("/" + path).exists()) {
            return new File("/" + path);
        }
        return new File(root(), path.startsWith("/") ? path.substring(1) : path);
    }

    /** A new empty folder under the given parent, for one stored file (never one that already exists). */
    public static File newFolder(File parent) {
        parent.mkdirs();
        while (true) {
            File dir = new File(parent, String.valueOf(COUNTER.incrementAndGet()));
            if (dir.mkdir()) {
                return dir;
            }
            if (!parent.isDirectory()) {
                throw new UncheckedIOException(new IOException("cannot create folder under " + parent));
            }
        }
    }

    /** Writes the stream (and closes it) to a new file named after the given name under the parent folder. */
    public static File write(File parent, String name, InputStream in) {
        File target = new File(newFolder(parent), safeName(name));
        try (InputStream input = in) {
            Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target;
    }

    /** A file name without folder separators; an empty name becomes "file". */
    public static String safeName(String name) {
        String n = name == null ? "" : name.replace('/', '_').replace('\\', '_').trim();
        return n.isEmpty() ? "file" : n;
    }

    /** Whether the file lies inside the folder. */
    public static boolean isUnder(File file, File folder) {
        try {
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
