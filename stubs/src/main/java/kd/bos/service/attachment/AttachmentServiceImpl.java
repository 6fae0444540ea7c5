/* Stand-in for the platform's attachment service (not the real one): paths here are plain local paths, never
 * encrypted ones. */
package kd.bos.service.attachment;

public class AttachmentServiceImpl {
    public boolean isEncrptyPath() {
        return false;
    }
}
