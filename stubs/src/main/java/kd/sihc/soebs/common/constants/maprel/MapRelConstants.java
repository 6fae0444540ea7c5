/* Stand-in for the sibling base module's mapping-relation constants (not the real one): the
 * administrator user id that may change bills of any modifier. The value is a plain choice. */
package kd.sihc.soebs.common.constants.maprel;

public interface MapRelConstants {

    /** User id of the system administrator. */
    Long ADMINISTRATOR_ID = 1L;
}
