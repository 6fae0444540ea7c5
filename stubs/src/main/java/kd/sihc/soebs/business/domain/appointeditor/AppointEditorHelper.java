/* Stand-in for the sibling module's appointment-editor helper (not the real one): turns person maps
 * (keys employeeid, globalpersonid, resource, billid, curposition, proposition, prodismiss, appreason)
 * into Person objects and fills the personal data of the employee from standin.Store:
 * hrpi_employee (name, gender.name, birthday, folk.name, idcard, globalperson), hrpi_perserlen
 * (joinworktime), hrpi_pereduexp (education.name, degree.name, graduateschool of the row with
 * ishighestdegree set), hrpi_perregion (nativeplace.name, birthplace.name). Dates are written as yyyy.MM.
 * The resume (JianLi) is built with AppointUtils from the employee's hrpi_empposorgrel rows (startdate,
 * enddate, company.name, adminorg.name, position.name or job.name, postype), one line each; rows naming
 * no company, department or post are left out. */
package kd.sihc.soebs.business.domain.appointeditor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.infrastructure.client.impl.HrpiRows;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import standin.Store;

public class AppointEditorHelper {

    public static List<Person> getPersonObject(List<Map<String, Object>> personMaps) {
        List<Person> persons = new ArrayList<>();
        if (personMaps == null) {
            return persons;
        }
        for (Map<String, Object> map : personMaps) {
            Person person = new Person();
            Long employeeId = toLong(map.get("employeeid"));
            person.setEmployeeId(employeeId);
            person.setGlobalPersonId(toLong(map.get("globalpersonid")));
            person.setResource(map.get("resource") == null ? null : String.valueOf(map.get("resource")));
            person.setBillId(toLong(map.get("billid")));
            person.setXianRenZhiWu(text(map.get("curposition")));
            person.setNiRenZhiWu(text(map.get("proposition")));
            person.setNiMianZhiWu(text(map.get("prodismiss")));
            person.setRenMianLiYou(text(map.get("appreason")));
            if (employeeId != null && employeeId != 0L) {
                fillFromEmployee(person, employeeId);
            }
            persons.add(person);
        }
        return persons;
    }

    private static void fillFromEmployee(Person person, long employeeId) {
        DynamicObject employee = Store.load("hrpi_employee", employeeId);
        if (employee != null) {
            person.setXingMing(employee.getString("name"));
            person.setXingBie(employee.getString("gender.name"));
            person.setChuShengNianYue(month(employee.getDate("birthday")));
            person.setMinZu(employee.getString("folk.name"));
            person.setShenFenZheng(employee.getString("idcard"));
            if (person.getGlobalPersonId() == null || person.getGlobalPersonId() == 0L) {
                person.setGlobalPersonId(HrpiRows.ref(employee, "globalperson"));
            }
        }
        HrpiRows.rows("hrpi_perserlen", row -> HrpiRows.ref(row, "employee") == employeeId).stream().findFirst()
            .ifPresent(row -> person.setCanJiaGongZuoShiJian(month(row.getDate("joinworktime"))));
        HrpiRows.rows("hrpi_pereduexp", row -> HrpiRows.ref(row, "employee") == employeeId
            && row.getBoolean("ishighestdegree")).stream().findFirst().ifPresent(row -> {
                person.setQuanRiZhiJiaoYu_XueLi(row.getString("education.name"));
                person.setQuanRiZhiJiaoYu_XueWei(row.getString("degree.name"));
                person.setQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi(row.getString("graduateschool"));
            });
        HrpiRows.rows("hrpi_perregion", row -> HrpiRows.ref(row, "employee") == employeeId).stream().findFirst()
            .ifPresent(row -> {
                person.setJiGuan(row.getString("nativeplace.name"));
                person.setChuShengDi(row.getString("birthplace.name"));
            });
        List<Experience> work = new ArrayList<>();
        for (DynamicObject rel : HrpiRows.rows("hrpi_empposorgrel", row -> HrpiRows.ref(row, "employee") == employeeId)) {
            String post = rel.getString("position.name");
            if (post == null || post.isEmpty()) {
                post = rel.getString("job.name");
            }
            if (isEmpty(post) && isEmpty(rel.getString("company.name")) && isEmpty(rel.getString("adminorg.name"))) {
                continue;
            }
            work.add(new Experience(month(rel.getDate("startdate")), month(rel.getDate("enddate")),
                rel.getString("company.name"), rel.getString("adminorg.name"), post,
                String.valueOf(HrpiRows.ref(rel, "postype"))));
        }
        if (!work.isEmpty()) {
            String separator = System.getProperty("line.separator");
            person.setJianLi(String.join(separator, AppointUtils.generateHandleStr(
                AppointUtils.generateHandleList(work, new ArrayList<>()))));
        }
    }

    private static String month(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy.MM").format(date);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Long.parseLong(((String) value).trim());
        }
        return null;
    }
}
