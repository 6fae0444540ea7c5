/* Stand-in for the platform's file-service extension (not the real one): the real path of a stored file is
 * its absolute local path (see LocalFileStore). */
package kd.bos.fileservice.extension;

import java.io.File;

import kd.bos.fileservice.LocalFileStore;

public class FileServiceExt {
    public String getRealPath(String path) {
        File file = LocalFileStore.resolve(path);
        return file == null ? null : file.getAbsolutePath();
    }
}
