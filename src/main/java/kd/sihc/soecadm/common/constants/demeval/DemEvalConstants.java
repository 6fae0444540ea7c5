/*
 * Constants of the democratic evaluation form service. The form service implements this
 * interface; it reads no member of it yet.
 */
package kd.sihc.soecadm.common.constants.demeval;

public interface DemEvalConstants {
}
