/* Stand-in for the sibling module's resume helper (not the real one). generateHandleList merges work and
 * education entries into one list ordered by start (yyyy.MM), drops exact repeats and joins entries of the
 * same company, department and post whose periods overlap or touch. generateHandleStr writes one resume line
 * per entry in the layout the appointment editor parses: a 16-character period "start--end" (an empty
 * start, or an end in year 2999 or later, which marks an open period, is written as seven spaces), two
 * spaces, then company, department and post joined without separator. */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import kd.sihc.soebs.common.constants.appointeditor.Experience;

public class AppointUtils {

    private static final String BLANK = "       ";

    public static List<Experience> generateHandleList(List<Experience> workList, List<Experience> eduList) {
        List<Experience> all = new ArrayList<>();
        if (workList != null) {
            all.addAll(workList);
        }
        if (eduList != null) {
            all.addAll(eduList);
        }
        all.removeIf(Objects::isNull);
        all.sort(Comparator.comparing(AppointUtils::startOf));
        List<Experience> result = new ArrayList<>();
        for (Experience experience : all) {
            Experience last = result.isEmpty() ? null : result.get(result.size() - 1);
            if (last != null && samePost(last, experience) && !endOf(last).isEmpty()
                && startOf(experience).compareTo(endOf(last)) <= 0) {
                if (endOf(experience).compareTo(endOf(last)) > 0) {
                    last.setEndDate(experience.getEndDate());
                }
                continue;
            }
            result.add(new Experience(experience.getStartDate(), experience.getEndDate(), experience.getCompany(),
                experience.getDepartment(), experience.getPosition(), experience.getPosType()));
        }
        return result;
    }

    public static List<String> generateHandleStr(List<Experience> handleList) {
        List<String> lines = new ArrayList<>();
        if (handleList == null) {
            return lines;
        }
        for (Experience experience : handleList) {
            String start = startOf(experience);
            String end = endOf(experience);
            boolean open = end.isEmpty() || end.compareTo("2999") >= 0;
            StringBuilder line = new StringBuilder();
            line.append(start.isEmpty() ? BLANK : pad(start)).append("--").append(open ? BLANK : pad(end)).append("  ");
            line.append(text(experience.getCompany())).append(text(experience.getDepartment()))
                .append(text(experience.getPosition()));
            lines.add(line.toString());
        }
        return lines;
    }

    private static boolean samePost(Experience a, Experience b) {
        return Objects.equals(text(a.getCompany()), text(b.getCompany()))
            && Objects.equals(text(a.getDepartment()), text(b.getDepartment()))
            && Objects.equals(text(a.getPosition()), text(b.getPosition()));
    }

    private static String startOf(Experience experience) {
        return text(experience.getStartDate()).trim();
    }

    private static String endOf(Experience experience) {
        return text(experience.getEndDate()).trim();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String pad(String date) {
        return date.length() >= 7 ? date.substring(0, 7) : (date + BLANK).substring(0, 7);
    }
}
