package kd.sihc.soecadm.business.domain.appremreg.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** R11: a level or grade selection is narrowed to the range of the chosen position or job. */
class JobSelectDomainServiceTest {

    private static Object range(Map<String, Object> report) {
        assertNull(Scenarios.error(report));
        return Scenarios.result(report);
    }

    @Test
    void selectionIsNarrowedToThePositionOrJobRange() {
        // position: levels between its bounds in its scheme; a position without scheme: no filter; none chosen: empty
        assertEquals(List.of(502L, 503L, 504L), range(Scenarios.file("authority/R11-position-level")));
        assertNull(range(Scenarios.fileWith("authority/R11-position-level",
                "{\"view\": {\"form\": \"soecadm_appremreg\", \"model\": {\"id\": 1, \"apostpattern\": \"1\", \"aposition\": {\"id\": 1002}}}}")));
        assertEquals(List.of(), range(Scenarios.fileWith("authority/R11-position-level",
                "{\"view\": {\"form\": \"soecadm_appremreg\", \"model\": {\"id\": 1, \"apostpattern\": \"1\"}}}")));
        // job on an entry row: grades between its bounds; a job without bounds: its scheme's whole range
        assertEquals(List.of(602L, 603L), range(Scenarios.file("authority/R11-job-grade-entry")));
        assertEquals(List.of(601L, 602L, 603L, 604L), range(Scenarios.fileWith("authority/R11-job-grade-entry", "{\"args\": [\"$view\", 1]}")));
    }
}
