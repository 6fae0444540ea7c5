/*
 * Validates the external evaluator rows of a form and builds one error text from them. For each
 * row with a phone number it asks the domain service whether an internal person already has that
 * number, and it counts other rows sharing the number. For each row with an email it counts other
 * rows sharing the email. Every problem becomes a localized message with the offending value
 * passed as its format argument, and checkAndAddString keeps only the first copy of each text, so
 * rows that share a value report it once.
 */
package kd.sihc.soecadm.business.formservice.demeval;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soecadm.business.domain.demeval.IDemEvalDomainService;
import kd.sihc.soecadm.business.domain.demeval.impl.DemEvalDomainServiceImpl;
import kd.sihc.soecadm.common.constants.demeval.DemEvalConstants;

public class DemEvalService implements DemEvalConstants {

    /**
     * One domain service instance shared by every call of this class, used only for the
     * internal-person phone lookup.
     */
    private static final IDemEvalDomainService DEMEVAL_DOMAINSERVICE = new DemEvalDomainServiceImpl();


    public String checkOutPersons(DynamicObjectCollection extEvaluatorEntity) {
        StringJoiner stringJoiner = new StringJoiner("\r\n");
        // Remembers every message already produced, so the second row of a duplicate pair, which
        // yields the very same text, adds nothing.
        Set<String> ignoreAddMore = new HashSet<>(16);
        // 校验外部评价人的手机号码在内部人员系统中是否存在
        for (DynamicObject outPerson : extEvaluatorEntity) {
            String telephone = outPerson.getString("exttelephone");
            if (HRStringUtils.isNotEmpty(telephone)) {
                if (DEMEVAL_DOMAINSERVICE.existInnerPerson(telephone)) {
                    String addStr = ResManager.loadKDString("手机号码“%s”在内部人员系统中已存在。", "EvalRelateSetOutPlugin_0",
                            "sihc-soecadm-formplugin", telephone);
                    checkAndAddString(stringJoiner, ignoreAddMore, addStr);
                }
                // 手机号码为空，不作重复校验
                if (!validatorTeleEqual(outPerson, extEvaluatorEntity)) {
                    String addStr = ResManager.loadKDString("手机号码“%s”在外部评价者中已存在。",
                            "EvalRelateSetOutPlugin_4", "sihc-soecadm-formplugin", telephone);
                    checkAndAddString(stringJoiner, ignoreAddMore, addStr);
                }
            }
            // 校验邮箱在外部评价者中是否重复
            String email = outPerson.getString("extemail");
            if (HRStringUtils.isNotEmpty(email)) {
                if (!validatorEmailEqual(outPerson, extEvaluatorEntity)) {
                    String addStr = ResManager.loadKDString("邮箱“%s”在外部评价者中已存在。", "EvalRelateSetOutPlugin_3",
                            "sihc-soecadm-formplugin", email);
                    checkAndAddString(stringJoiner, ignoreAddMore, addStr);
                }
            }
        }
        // Empty when no row failed any check, since a StringJoiner without prefix or suffix
        // returns an empty string when nothing was added.
        return stringJoiner.toString();
    }

    /**
     * Counts rows whose phone equals this row's, the row itself included, and returns false as
     * soon as a second match appears; true means the number occurs once in the collection.
     */
    private boolean validatorTeleEqual(DynamicObject outPerson, List<DynamicObject> outpelentry) {
        int count = 0;
        String telephone = outPerson.getString("exttelephone");
        for (DynamicObject dynamicObject : outpelentry) {
            if (dynamicObject.getString("exttelephone").equals(telephone)) {
                if (++count > 1) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Same counting as validatorTeleEqual but on extemail; it is only called for a row whose email
     * is non-empty.
     */
    private boolean validatorEmailEqual(DynamicObject outPerson, List<DynamicObject> outpelentry) {
        int count = 0;
        String email = outPerson.getString("extemail");
        for (DynamicObject dynamicObject : outpelentry) {
            if (dynamicObject.getString("extemail").equals(email)) {
                if (++count > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 校验并添加字符串
     *
     * @param {@link StringJoiner} stringJoiner 要添加的集合
     * @param {@link Set<String>} ignoreAddMore 校验集合
     * @param {@link String}      checkString   校验的字符串
     */
    private void checkAndAddString(StringJoiner stringJoiner, Set<String> ignoreAddMore, String checkString) {
        // Output keeps first-seen order: a message is added to the joiner once, when it first
        // occurs.
        if (!ignoreAddMore.contains(checkString)) {
            stringJoiner.add(checkString);
        }
        ignoreAddMore.add(checkString);
    }
}
