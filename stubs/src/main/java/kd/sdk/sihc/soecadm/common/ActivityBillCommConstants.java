/* Stand-in for the SDK's activity-bill constants (not the real one): the ids of the appoint-type
 * groups "appointment" and "removal" that activity bills sort their rows by. Nothing in our code
 * reveals the ids; the values are plain choices. */
package kd.sdk.sihc.soecadm.common;

public interface ActivityBillCommConstants {

    /** Appoint-type group id of appointments. */
    Long TYPE_ID_APPOINT = 1010L;

    /** Appoint-type group id of removals. */
    Long TYPE_ID_REMOVE = 1020L;
}
