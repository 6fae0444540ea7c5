/* Stand-in for the platform's file service (not the real one): reads files from local disk (see
 * LocalFileStore). */
package kd.bos.fileservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import kd.bos.exception.KDException;

public class FileService {
    /** The content of the file at the path; a missing file throws a KDException naming it. */
    public InputStream getInputStream(String path) {
        File file = LocalFileStore.resolve(path);
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException | NullPointerException e) {
            throw new KDException("file not found: " + path);
        }
    }
}
