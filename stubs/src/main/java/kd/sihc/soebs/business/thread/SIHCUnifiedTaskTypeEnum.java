/* Stand-in for the sibling module's task types of its thread pool (not the real one): the two kinds of
 * background work our code hands over (moving attachments of motion and demrec bills). */
package kd.sihc.soebs.business.thread;

public enum SIHCUnifiedTaskTypeEnum {
    SOECADM_ATTACHMENT_MOTION,
    SOECADM_ATTACHMENT_DEMREC
}
