/* Stand-in for the sibling base module's Word-download result codes (not the real one): the "code"
 * value of a download result map. The numbers are plain choices. */
package kd.sihc.soebs.common.enums;

public enum DownLoadResultEnum {

    SUCCESS(200),
    FAIL(500);

    private final int code;

    DownLoadResultEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
