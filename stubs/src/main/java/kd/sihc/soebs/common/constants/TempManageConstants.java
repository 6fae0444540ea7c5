/* Stand-in for the sibling base module's template-management constants (not the real one): the
 * use-scene key that the publicity template review is opened with. The value is a plain choice. */
package kd.sihc.soebs.common.constants;

public interface TempManageConstants {

    /** Use scene of publicity (public notice) templates. */
    String PUBLICITY_KEY = "publicity";
}
