/* Stand-in for the platform's FileServiceFactory (not the real one): the attachment file service reads local
 * files (see LocalFileStore). */
package kd.bos.fileservice;

public final class FileServiceFactory {
    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService();

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }
}
