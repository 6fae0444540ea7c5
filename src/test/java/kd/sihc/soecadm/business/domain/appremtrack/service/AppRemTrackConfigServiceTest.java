/*
 * Runs the V4 track scenario and checks the list of track maps it returns: the track names in
 * index order, the activity rows of the second track, and the activity list of the third track.
 */
package kd.sihc.soecadm.business.domain.appremtrack.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import testsupport.Scenarios;

/** V4: the track configuration is read, tracks and their activities in index order. */
class AppRemTrackConfigServiceTest {

    @SuppressWarnings("unchecked")
    @Test
    void tracksAndActivitiesInIndexOrder() {
        List<Map<String, Object>> tracks = (List<Map<String, Object>>) Scenarios.result(Scenarios.file("records/V4-track"));
        assertEquals(List.of("Motion", "Inspection", "Empty"), tracks.stream().map(t -> t.get("trackname")).toList());
        assertEquals(List.of(Map.of("activityname", "Investigate", "activityident", "soecadm_invrecord"),
                Map.of("activityname", "Talk", "activityident", "soecadm_convo")), tracks.get(1).get("activityentry"));
        // A track with no activities yields an empty list, not null, so it can be iterated
        // directly.
        assertEquals(List.of(), tracks.get(2).get("activityentry"));
    }
}
