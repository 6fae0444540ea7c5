/*
 * Constants of the personnel-change affairs (soecadm_araffair) built from appointment and removal
 * notices. The post-type ids are Long objects because callers call equals and longValue on them.
 */
package kd.sihc.soecadm.common.constants;

public interface AppRemAffairsConstants {

    /**
     * 任职类型-全职
     */
    Long POSTYPE_FULLTIME_ID = 1010L;

    /**
     * 任职类型-兼职
     */
    Long POSTYPE_PARTTIME_ID = 1020L;

    /**
     * 岗位状态-在岗
     */
    Long POSSTATUS_ONDUTY = 1010L;
}
