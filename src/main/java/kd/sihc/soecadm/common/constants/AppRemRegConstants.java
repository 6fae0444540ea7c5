/*
 * Constants shared by the appointment/removal registration services. INT_ONETHOONE and
 * INT_ONETHOTWE are the post-type category ids of full-time and part-time posts; they are Long
 * objects because callers compare them with Long.equals.
 */
package kd.sihc.soecadm.common.constants;

public interface AppRemRegConstants {

    /**
     * 任职类型类别-全职
     */
    Long INT_ONETHOONE = 1010L;

    /**
     * 任职类型类别-兼职
     */
    Long INT_ONETHOTWE = 1020L;
}
