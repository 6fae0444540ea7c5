/* Stand-in for the sibling module's HRPIFieldConstants (not the real one): the hrpi post-type id of a
 * main (full-time) post, 1010, the same id our code uses as its full-time post type. */
package kd.sihc.soebs.business.init.cadrefile;

public class HRPIFieldConstants {

    public static final Long PSOTYPR_MAIN_VALUE = 1010L;
}
