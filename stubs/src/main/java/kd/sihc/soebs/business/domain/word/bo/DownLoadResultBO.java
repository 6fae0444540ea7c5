/* Stand-in for the sibling module's Word download result (not the real one): where the generated file
 * was written and its size in bytes. */
package kd.sihc.soebs.business.domain.word.bo;

public class DownLoadResultBO {

    private final String filePath;
    private final int fileSize;

    public DownLoadResultBO(String filePath, int fileSize) {
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileSize() {
        return fileSize;
    }
}
