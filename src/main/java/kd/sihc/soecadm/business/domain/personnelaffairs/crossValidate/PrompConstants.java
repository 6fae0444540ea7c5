/*
 * Ids of the hrcs prompt templates used for cross-business check messages (read through
 * PromptUtil.getPromptById). Each text takes {0} the person name, {1} the other bill's number and
 * {2} the checked bill type. The prompts are preset data of the hrcs application; their ids are
 * not given anywhere in this module, so each id here is the four-digit id of the change action it
 * serves (quit 1020, transfer 1050, retire 1200, part-time 1070), and the prompt rows must be
 * seeded under these ids.
 */
package kd.sihc.soecadm.business.domain.personnelaffairs.crossValidate;

public interface PrompConstants {
    /**
     * 离职提示
     */
    Long QUIT_PROMPFID = 1020L;
    /**
     * 调动提示
     */
    Long TRANSFER_PROMPFID = 1050L;
    /**
     * 待退提示
     */
    Long RETIRE_PROMPFID = 1200L;
    /**
     * 兼职提示
     */
    Long PARTTIME_PROMPFID = 1070L;
}
