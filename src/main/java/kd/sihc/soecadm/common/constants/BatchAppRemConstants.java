/*
 * Constants of the batch appointment/removal task. The task implements this interface; it reads
 * no member of it yet.
 */
package kd.sihc.soecadm.common.constants;

public interface BatchAppRemConstants {
}
