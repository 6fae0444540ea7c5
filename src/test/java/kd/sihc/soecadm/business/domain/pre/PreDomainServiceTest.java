/*
 * A registration's motion and record pre-lists are copied onto its activity bills. For a passed
 * person, both the soecadm_motion and soecadm_demrec bills get results and attachments. For a
 * person who did not pass, only the motion is marked done and no record bill is saved. Attachments
 * are matched to a bill by the formid of the saved bos_attachment rows.
 */
package kd.sihc.soecadm.business.domain.pre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** E4: motion and record pre-lists copied onto the activity bills of a registration (via motionPreHandler). */
class PreDomainServiceTest {

    /**
     * Returns the names of saved attachments whose formid equals the given form, in save order.
     * Rows with a null formid are skipped, because equals is called on form.
     */
    private static List<Object> attachments(Map<String, Object> report, String form) {
        return Scenarios.saved(report, "bos_attachment").stream().filter(a -> form.equals(a.get("formid")))
                .map(a -> a.get("name")).collect(Collectors.toList());
    }

    @Test
    void passedPersonGetsResultsAndAttachmentsOfBothPreLists() {
        Map<String, Object> report = Scenarios.file("pre/E4-motion-demrec");
        assertNull(Scenarios.error(report));
        Map<String, Object> motion = Scenarios.saved(report, "soecadm_motion").get(0);
        // Activity status and conclusion both become "1", and the motion points at registration
        // 100.
        assertEquals(List.of("1", "1", "Agree", "Good record", "Cadre meeting", 100L),
                List.of(motion.get("activitystatus"), motion.get("motionconclusion"), motion.get("motionopinion"),
                        motion.get("recommendreason"), motion.get("meetingtheme"), motion.get("appremregid")));
        // Both participants are carried over.
        assertEquals(2, ((List<?>) motion.get("participant")).size());
        // only the approval file of position 901, whose meeting review passed
        assertEquals(List.of("first.pdf", "plan.pdf", "approval.pdf"), attachments(report, "soecadm_motion"));

        Map<String, Object> demrec = Scenarios.saved(report, "soecadm_demrec").get(0);
        // The record bill gets status and conclusion "1" plus the four meeting and talk counts.
        assertEquals(List.of("1", "1", "Recommended", 30L, 25L, 10L, 9L),
                List.of(demrec.get("activitystatus"), demrec.get("conclusion"), demrec.get("opinion"), demrec.get("meetingpernum"),
                        demrec.get("meetingrecnum"), demrec.get("talkpernum"), demrec.get("talkrecnum")));
        assertEquals(List.of("meeting.pdf", "talk.pdf"), attachments(report, "soecadm_demrec"));
    }

    @Test
    void personNotPassedOnlyMarksTheMotionDone() {
        Map<String, Object> report = Scenarios.file("pre/E4-not-passed");
        assertNull(Scenarios.error(report));
        Map<String, Object> motion = Scenarios.saved(report, "soecadm_motion").get(0);
        assertEquals("1", motion.get("activitystatus"));
        // The result fields are absent, not blank, when the person did not pass.
        assertTrue(!motion.containsKey("motionconclusion") && !motion.containsKey("meetingtheme"));
        assertEquals(List.of("plan.pdf"), attachments(report, "soecadm_motion"));
        // No record bill is saved at all.
        assertTrue(Scenarios.saved(report, "soecadm_demrec").isEmpty());
    }
}
