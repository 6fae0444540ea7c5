/*
 * Constants of the motion pre-list form service. The form service implements this interface; it
 * reads no member of it yet.
 */
package kd.sihc.soecadm.common.constants.motionpre;

public interface MotionPreConstants {
}
