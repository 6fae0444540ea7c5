/* Stand-in for the sibling module's appointment-editor form service (not the real one): fills an
 * appointment-editor form object (entity soebs_appediform) from a Person. buildProcessAppEdiFormDyn copies
 * each Person value that is present onto the form field of the same meaning (username, gender, birthdate,
 * nation, nativeplace, birthplace, workdate, heacondition, proprofession, specialty, the full-time and
 * in-service education fields, curposition, proposition, proremposition, appremreasons, notes_tag (the
 * resume), rewandpun, assreasons, idcard, employee, globalperson) and returns the same object.
 * setDaoLingInfoFromLrmx works out the age-limit information: from the birth date (the Person's, else the
 * form's birthdate, as yyyy.MM, yyyy-MM or yyyy-MM-dd) it sets yeardis (age in whole years today) and
 * daolingdate (the date the age of 60 is reached) on the form; without a birth date nothing changes. */
package kd.sihc.soebs.business.domain.approvalform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;

public class AppEdiFormDomainService {

    private static final int AGE_LIMIT = 60;

    public AppEdiFormDomainService() {
    }

    public DynamicObject buildProcessAppEdiFormDyn(Person person, DynamicObject appEdiForm) {
        if (person == null || appEdiForm == null) {
            return appEdiForm;
        }
        put(appEdiForm, "employee", person.getEmployeeId());
        put(appEdiForm, "globalperson", person.getGlobalPersonId());
        put(appEdiForm, "username", person.getXingMing());
        put(appEdiForm, "gender", person.getXingBie());
        put(appEdiForm, "birthdate", person.getChuShengNianYue());
        put(appEdiForm, "nation", person.getMinZu());
        put(appEdiForm, "nativeplace", person.getJiGuan());
        put(appEdiForm, "birthplace", person.getChuShengDi());
        put(appEdiForm, "workdate", person.getCanJiaGongZuoShiJian());
        put(appEdiForm, "heacondition", person.getJianKangZhuangKuang());
        put(appEdiForm, "proprofession", person.getZhuanYeJiShuZhiWu());
        put(appEdiForm, "specialty", person.getShuXiZhuanYeYouHeZhuanChang());
        put(appEdiForm, "fulltimedu", person.getQuanRiZhiJiaoYu_XueLi());
        put(appEdiForm, "fulltimedegr", person.getQuanRiZhiJiaoYu_XueWei());
        put(appEdiForm, "fullschooledu", person.getQuanRiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        put(appEdiForm, "fullschooldegr", person.getQuanRiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        put(appEdiForm, "inserviceedu", person.getZaiZhiJiaoYu_XueLi());
        put(appEdiForm, "inserviceedr", person.getZaiZhiJiaoYu_XueWei());
        put(appEdiForm, "inschooledu", person.getZaiZhiJiaoYu_XueLi_BiYeYuanXiaoXi());
        put(appEdiForm, "inschooledr", person.getZaiZhiJiaoYu_XueWei_BiYeYuanXiaoXi());
        put(appEdiForm, "curposition", person.getXianRenZhiWu());
        put(appEdiForm, "proposition", person.getNiRenZhiWu());
        put(appEdiForm, "proremposition", person.getNiMianZhiWu());
        put(appEdiForm, "appremreasons", person.getRenMianLiYou());
        put(appEdiForm, "notes_tag", person.getJianLi());
        put(appEdiForm, "rewandpun", person.getJiangChengQingKuang());
        put(appEdiForm, "assreasons", person.getNianDuKaoHeJieGuo());
        put(appEdiForm, "idcard", person.getShenFenZheng());
        put(appEdiForm, "filltime", person.getTianBiaoShiJian());
        put(appEdiForm, "fillperson", person.getTianBiaoRen());
        return appEdiForm;
    }

    public static void setDaoLingInfoFromLrmx(DynamicObject appEdiForm, Person person, String resource) {
        if (appEdiForm == null) {
            return;
        }
        String birth = person != null && person.getChuShengNianYue() != null ? person.getChuShengNianYue()
            : appEdiForm.getString("birthdate");
        Date birthDate = parse(birth);
        if (birthDate == null) {
            return;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        appEdiForm.set("yeardis", String.valueOf(age));
        Calendar limit = (Calendar) born.clone();
        limit.add(Calendar.YEAR, AGE_LIMIT);
        appEdiForm.set("daolingdate", limit.getTime());
    }

    private static void put(DynamicObject form, String field, Object value) {
        if (value != null && !(value instanceof String && ((String) value).isEmpty())) {
            form.set(field, value);
        }
    }

    private static Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy.MM.dd", "yyyy.MM", "yyyy-MM"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
