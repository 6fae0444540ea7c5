/* Stand-in for the sibling base module's approval-form constants (not the real one): a marker
 * interface; our code implements it and reads none of its members. */
package kd.sihc.soebs.common.constants.approvalform;

public interface AppEdiFormConstants {
}
