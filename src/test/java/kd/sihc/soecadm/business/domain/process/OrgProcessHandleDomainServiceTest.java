package kd.sihc.soecadm.business.domain.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** A8: the organisational-handling text of a person from the process rows. */
class OrgProcessHandleDomainServiceTest {

    @Test
    void joinsTheRowsNewestFirstLeavingOutEndedOnesWhenTheSwitchIsOn() {
        // B (processed 2024-05), then C before A (same day, C ends later); D has ended
        assertEquals("B\n\nC\n\nA", Scenarios.result(Scenarios.file("activity/A8-detail-rows")));
        assertEquals("", Scenarios.result(Scenarios.file("activity/A8-no-rows")));
    }
}
