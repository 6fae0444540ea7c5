/* Stand-in for the SDK's post patterns (not the real one): "1" a position, "2" a job, as our code
 * compares the postpattern fields with "1" and "2" (AppRemRegService, AppremQureyService). */
package kd.sdk.sihc.soecadm.common;

public enum PostPatterEnum {

    POSITION("1"),
    JOB("2");

    private final String number;

    PostPatterEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
