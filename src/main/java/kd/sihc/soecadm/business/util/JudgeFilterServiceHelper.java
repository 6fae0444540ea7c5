/*
 * Decides in memory whether one DynamicObject satisfies a QFilter tree, without running a query.
 * judgeFilter checks the filter's own condition through compareFilter, then folds in each nested
 * filter by recursion. compareFilter reads the left value from the property path and the right
 * value from either a literal or another property, settles null-sensitive operators first, and
 * then dispatches to the public compare helpers. Those helpers choose a comparison by the runtime
 * type of the left value: Boolean, integer or decimal number, Date, or string. Every class and
 * method is static, and no state is shared between calls.
 */
package kd.sihc.soecadm.business.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 数据规则QFilter逻辑组装
 */
public class JudgeFilterServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(JudgeFilterServiceHelper.class);

    /**
     *
     * @Description  根据数据规则的QFilter，判断一条数据是否在范围内
     */
    public static Boolean judgeFilter(DynamicObject dataModel, QFilter filter) {
        // Nested filters are evaluated only after the root filter's own condition is known,
        // because that result seeds the fold below.
        boolean flag = compareFilter(dataModel, filter);
        //遍历子级
        List<QFilter.QFilterNest> nests = filter.getNests(false);
        if (CollectionUtils.isNotEmpty(nests)) {
            for (QFilter.QFilterNest nest : nests) {
                // Nests are folded strictly from left to right with no AND-before-OR precedence.
                // For example, root A, then OR B, then AND C gives (A || B) && C. Java
                // short-circuiting means a nested filter is not evaluated at all once the
                // accumulated flag already decides the result.
                flag = nest.isAnd() ? flag && judgeFilter(dataModel, nest.getFilter())
                        : flag || judgeFilter(dataModel, nest.getFilter());
            }
        }
        return flag;
    }

    /**
     *
     * @Description  根据数据规则的QFilter，获取比对方式并组装
     */
    private static boolean compareFilter(DynamicObject dataModel, QFilter filter) {

        //根据实时查询出的结果等于结果比较
        if ("1".equals(filter.getProperty())) {
            // A filter whose property is the literal "1" is decided without reading dataModel. It
            // is true only when its operator is "=".
            return "=".equals(filter.getCP());
        }

        boolean ruleFlag = false;
        // For an expression value, the filter value is treated as a second property path and read
        // from the same object. This lets a field be compared with another field rather than with
        // a constant.
        Object rightValue = filter.isExpressValue() ? dataModel.get((String)filter.getValue()) : filter.getValue();//相对值时需要判断右边字段
        Object leftValue = dataModel.get(filter.getProperty());
        // The first switch only returns early for null or empty left values. Arrow cases never
        // fall through, so any case that does not return drops to the generic null check below.
        // For example, "!=" with a null left value returns true, but with two non-null values it
        // goes on to compareEquals.
        switch (filter.getCP().toLowerCase(Locale.ROOT)) {
            case "!=", "<>" -> {
                // 不等于 当左边取到为空时, 右边为值肯定不相等
                if (Objects.isNull(dataModel.get(filter.getProperty())))
                    return true;
            }
            case "not like" -> {
                // 不包含 当左边取到为空时, 右边为值肯定不在右边字段中
                if (Objects.isNull(dataModel.get(filter.getProperty())))
                    return true;

            }
            case "not in" -> {
                // 不属于 当左边取到为空时, 右边为值肯定不属于
                if (Objects.isNull(dataModel.get(filter.getProperty())))
                    return true;

            }
            case "is null" -> {
                // 为空
                if (Objects.isNull(dataModel.get(filter.getProperty())))
                    return true;
            }
            // For "is not null", an empty but non-null left value such as an empty string skips
            // this return. It then reaches the second switch, which tests only for null and so
            // reports true.
            case "is not null" -> {
                // 不为空
                if (!HRObjectUtils.isEmpty(leftValue))
                    return true;
            }
            case "=" -> {
                if(HRObjectUtils.isEmpty(leftValue) && rightValue instanceof QEmptyValue)
                    return true;
            }
        }
        // 左值或右值为空, 直接返回false
        if (Objects.isNull(leftValue) || Objects.isNull(rightValue))
            return false;


        // At this point both values are non-null. The operator string is lower-cased again, so
        // "NOT IN" and "not in" behave the same.
        switch (filter.getCP().toLowerCase(Locale.ROOT)) {
            case "=" -> {
                if(HRObjectUtils.isEmpty(leftValue) && rightValue instanceof QEmptyValue) {
                    ruleFlag = true;
                }else {
                    ruleFlag = compareEquals(leftValue, rightValue);
                }
            }
            case ">" -> ruleFlag = compareLargeThan(leftValue, rightValue);
            // ">=" and "<=" are computed as the negation of the opposite strict comparison, so
            // they depend on how compareLessThan and compareLargeThan treat equal values and each
            // value type.
            case ">=" -> ruleFlag = !compareLessThan(leftValue, rightValue);
            case "<" -> ruleFlag = compareLessThan(leftValue, rightValue);
            case "<=" -> ruleFlag = !compareLargeThan(leftValue, rightValue);
            case "!=", "<>" -> ruleFlag = !compareEquals(leftValue, rightValue);
            case "like", "ftlike" -> ruleFlag = compareLike(leftValue, rightValue);
            case "not like" -> ruleFlag = !compareLike(leftValue, rightValue);
            case "in" -> ruleFlag = compareIn(leftValue, rightValue);
            case "not in" -> ruleFlag = !compareIn(leftValue, rightValue);
            case "is null" ->
                // 为空
                    ruleFlag = Objects.isNull(dataModel.get(filter.getProperty()));
            case "is not null" ->
                // 不为空
                    ruleFlag = Objects.nonNull(dataModel.get(filter.getProperty()));
        }
        return ruleFlag;
    }
    /**
     *
     * @Description  field '=' value
     */
    public static boolean compareEquals(Object leftValue, Object rightValue) {
        boolean ruleFlag = false;

        // The type of the left value picks the comparison. A Boolean left value compared with a
        // non-Boolean right value matches the strings "1" for true and "0" for false, so true
        // equals "1".
        if (leftValue instanceof Boolean) {
            ruleFlag = rightValue instanceof Boolean ? ((Boolean) leftValue).compareTo((Boolean) rightValue) == 0
                    : HRStringUtils.equals(((Boolean) leftValue) ? "1" : "0", String.valueOf(rightValue));
        } else if (leftValue instanceof Integer || leftValue instanceof Long || leftValue instanceof BigDecimal) {
            // Integer, Long and BigDecimal are all widened to BigDecimal and compared with
            // compareTo, so 5, 5L and 5.00 are equal. A right value of any other type becomes zero
            // in transferBigDecimal.
            ruleFlag = transferBigDecimal(leftValue).compareTo(transferBigDecimal(rightValue)) == 0;
        } else {
            String leftStr = leftValue instanceof LocaleString ? ((LocaleString) leftValue).getLocaleValue()
                    : String.valueOf(leftValue);
            String rightStr = rightValue instanceof LocaleString ? ((LocaleString) rightValue).getLocaleValue()
                    : String.valueOf(rightValue);
            // Other types are compared by their string form, and a LocaleString uses its value for
            // the current locale. An empty left string never equals anything, even an empty right
            // string.
            ruleFlag = HRStringUtils.isNotEmpty(leftStr) && leftStr.compareTo(rightStr) == 0;
        }
        return ruleFlag;
    }

    /**
     *
     * @Description  field in value
     */
    public static boolean compareIn(Object leftValue, Object rightValue) {
        if (Objects.isNull(rightValue) || Objects.isNull(leftValue))
            return false;
        if (leftValue instanceof Boolean) {
            String dataStr = ((Boolean) leftValue) ? "1" : "0";
            List<String> filterList = (List)rightValue;
            return filterList.contains(dataStr);
        }
        // A HashSet right value is taken to hold ids, and the left value must be a DynamicObject
        // whose "id" is looked up. A ClassCastException or any other exception is logged and
        // treated as "not in".
        if (rightValue instanceof HashSet) {
            try {
                HashSet<Long> rightSet = (HashSet<Long>) rightValue;
                DynamicObject leftDyn = (DynamicObject) leftValue;
                return rightSet.contains(leftDyn.getLong("id"));
            }catch (Exception exception){
                LOGGER.error("compareIn exception:", exception);
                return false;
            }
        }
        if (rightValue instanceof ArrayList && leftValue instanceof DynamicObject) {
            try {
                ArrayList<Long> rightSet = (ArrayList<Long>) rightValue;
                DynamicObject leftDyn = (DynamicObject) leftValue;
                return rightSet.contains(leftDyn.getLong("id"));
            }catch (Exception exception){
                LOGGER.error("compareIn exception:", exception);
                return false;
            }
        }
        // For the fallback, the right value must be a List, and the left value is matched by its
        // String.valueOf form. For example, a Long 12 matches a list that holds "12", not one that
        // holds the Long 12.
        List<String> filterList = (List)rightValue;
        return filterList.contains(String.valueOf(leftValue));
    }

    /**
     *
     * @Description  field like value or field ftlike value
     */
    public static boolean compareLike(Object leftValue, Object rightValue) {
        String dataStr = String.valueOf(leftValue);
        String filterStr = String.valueOf(rightValue);
        // A null or empty pattern matches every value. This check comes before the left-value
        // check, so even a null left value counts as a match here.
        if (Objects.isNull(rightValue) || HRStringUtils.isEmpty(filterStr))
            return true;
        if (Objects.isNull(leftValue) || HRStringUtils.isEmpty(dataStr))
            return false;
        //like %value may%
        if(filterStr.startsWith("%") && filterStr.endsWith("%")) {
            // Every "%" in the pattern is removed, not only those at the ends. For example, "%ab%"
            // becomes a contains test for "ab", and "%a%b%" becomes a contains test for "ab". A
            // pattern with no leading or trailing "%" reaches the final return and never matches.
            return dataStr.contains(filterStr.replace("%", ""));
        }
        //like %value may
        if(filterStr.startsWith("%")) {
            return dataStr.endsWith(filterStr.replace("%", ""));
        }
        //like value may%
        if(filterStr.endsWith("%")) {
            return dataStr.startsWith(filterStr.replace("%", ""));
        }
        return false;
    }
    /**
     *
     * @Description 数字比较转化
     */
    private static BigDecimal transferBigDecimal(Object dataValue){
        // Zero is the result for any type other than Integer, Long or BigDecimal. A String or a
        // null right value is therefore compared as 0.
        BigDecimal result = new BigDecimal(0);
        if (dataValue instanceof Integer) {
            result = new BigDecimal((Integer) dataValue);
        } else if (dataValue instanceof Long) {
            result = new BigDecimal((Long) dataValue);
        } else if (dataValue instanceof BigDecimal) {
            result = (BigDecimal)dataValue;
        }
        return result;
    }
    /**
     *
     * @Description field < value
     */
    public static boolean compareLessThan(Object leftValue, Object rightValue) {
        boolean ruleFlag = false;

        // A Date left value requires a Date right value. Any other right type makes the cast throw
        // a ClassCastException, which is not caught here.
        if (leftValue instanceof Date) {
            Date dateValue = (Date)leftValue;
            Date dateFilter = (Date)rightValue;
            ruleFlag = dateValue.before(dateFilter);
        } else if (leftValue instanceof Integer || leftValue instanceof Long || leftValue instanceof BigDecimal) {
            ruleFlag =  transferBigDecimal(leftValue).compareTo(transferBigDecimal(rightValue)) < 0;
        } else if(leftValue instanceof Boolean) {
            ruleFlag = rightValue instanceof Boolean ? ((Boolean) leftValue).compareTo((Boolean) rightValue) == 0
                    : HRStringUtils.equals(((Boolean) leftValue) ? "1" : "0", String.valueOf(rightValue));
        } else {
            String leftStr = leftValue instanceof LocaleString ? ((LocaleString) leftValue).getLocaleValue()
                    : String.valueOf(leftValue);
            String rightStr = rightValue instanceof LocaleString ? ((LocaleString) rightValue).getLocaleValue()
                    : String.valueOf(rightValue);
            // Strings are ordered by String.compareTo, which compares UTF-16 code units, so "10"
            // sorts before "9". An empty left string always returns false.
            ruleFlag = HRStringUtils.isNotEmpty(leftStr) && leftStr.compareTo(rightStr) < 0;
        }
        return ruleFlag;
    }

    /**
     *
     * @Description  field > value
     */
    public static boolean compareLargeThan(Object leftValue, Object rightValue) {
        boolean ruleFlag = false;

        // Mirrors compareLessThan branch for branch, using Date.after, a numeric result greater
        // than 0, and string order greater than 0.
        if (leftValue instanceof Date) {
            Date dateValue = (Date)leftValue;
            Date dateFilter = (Date)rightValue;
            ruleFlag =  dateValue.after(dateFilter);
        } else if (leftValue instanceof Integer || leftValue instanceof Long || leftValue instanceof BigDecimal) {
            ruleFlag = transferBigDecimal(leftValue).compareTo(transferBigDecimal(rightValue)) > 0;
        } else if(leftValue instanceof Boolean) {
            ruleFlag = rightValue instanceof Boolean ? ((Boolean) leftValue).compareTo((Boolean) rightValue) == 0
                    : HRStringUtils.equals(((Boolean) leftValue) ? "1" : "0", String.valueOf(rightValue));
        } else {
            String leftStr = leftValue instanceof LocaleString ? ((LocaleString) leftValue).getLocaleValue()
                    : String.valueOf(leftValue);
            String rightStr = rightValue instanceof LocaleString ? ((LocaleString) rightValue).getLocaleValue()
                    : String.valueOf(rightValue);
            ruleFlag = HRStringUtils.isNotEmpty(leftStr) && leftStr.compareTo(rightStr) > 0;
        }
        return ruleFlag;
    }

}
