/* Stand-in for the platform's FileServiceExtFactory (not the real one): gives the local-disk extension. */
package kd.bos.fileservice.extension;

public final class FileServiceExtFactory {
    private static final FileServiceExt ATTACH_FILE_SERVICE_EXT = new FileServiceExt();

    private FileServiceExtFactory() {
    }

    public static FileServiceExt getAttachFileServiceExt() {
        return ATTACH_FILE_SERVICE_EXT;
    }
}
