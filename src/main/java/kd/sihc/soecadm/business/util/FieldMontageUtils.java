/*
 * Builds display strings for lists of people and for organisation and post pairs out of
 * DynamicObject rows, reading properties by dotted paths under a caller-supplied key or prefix.
 * The two name methods share one pipeline: drop rows with no employee name, keep one row per
 * employee id, group by name, then add the employee number only where a name is shared. The third
 * method groups rows by their admin organisation name and lists, under each organisation, either
 * the position name or the job name. It puts the group with no organisation last. Every method is
 * static and works only on its arguments, so calls can come in any order.
 */
package kd.sihc.soecadm.business.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.sihc.soecadm.common.enums.appremreg.MotionTypeEnum;

import org.apache.commons.collections.MapUtils;

public class FieldMontageUtils {

    private static int STRING_MAX_LENGTH = 2000;

    /**
     * Joins the distinct employees' names with intervalString. Both the id de-duplication map and
     * the name grouping map are hash based, so the order of the output follows neither the input
     * nor the alphabet.
     */
    public static String getObjsNames(DynamicObjectCollection objs, String personObjKey, String intervalString) {
        // Rows whose employee name is null are dropped before de-duplication. When two rows share
        // an employee id, the merge function keeps the first row met, so a repeated person is
        // counted once and cannot look like a namesake.
        List<DynamicObject> distinctObjs = new ArrayList<>(objs.stream()
                .filter(index -> index.getString(personObjKey + ".employee.name") != null)
                .collect(Collectors.toMap(
                        obj -> obj.getString(personObjKey + ".employee.id"),
                        dynamicObject -> dynamicObject,
                        (existing, replacement) -> existing
                )).values());


        // 按照姓名分组
        Map<String, List<DynamicObject>> groupedByName = distinctObjs.stream()
                .collect(Collectors.groupingBy(obj -> obj.getString(personObjKey + ".employee.name")));

// 处理每个分组
        List<String> result = groupedByName.entrySet().stream()
                .map(entry -> {
                    List<DynamicObject> objsWithSameName = entry.getValue();
                    // For example, one "A" and two "B" rows with numbers 2 and 3, joined by "、",
                    // give "A、B（2）、B（3）" in some order. The number is added only when at least two
                    // different employee ids share the name.
                    if (objsWithSameName.size() == 1) {
                        // 如果同一姓名的人只有一个，直接返回姓名
                        return entry.getKey();
                    } else {
                        // 如果同一姓名的人有多个，返回姓名+工号的格式，并按照分隔符拼接在一起
                        return objsWithSameName.stream()
                                .map(obj -> String.format(ResManager.loadKDString("%1$s（%2$s）","FieldMontageUtils_0", "sihc-soecadm-business"),
                                        obj.getString(personObjKey + ".employee.name"), obj.getString(personObjKey + ".employee.empnumber")))
                                .map(String::valueOf)
                                .collect(Collectors.joining(intervalString));
                    }
                })
                .collect(Collectors.toList());


        // Each group's string may already hold several entries joined by intervalString, so all
        // entries end up split by the same separator.
        return String.join(intervalString, result);
    }



    /**
     * Same de-duplication and namesake rule as getObjsNames, except each entry is wrapped in “ ”
     * and the separator is always "、". For example, a unique "A" and two "B" give
     * “A”、“B（2）”、“B（3）”.
     */
    public static String getObjsNamesAndNumbers(List<DynamicObject> objs, String objKey) {
        List<DynamicObject> distinctObjs = new ArrayList<>(objs.stream()
                .filter(index -> index.getString(objKey + ".employee.name") != null)
                .collect(Collectors.toMap(
                        obj -> obj.getString(objKey + ".employee.id"),
                        dynamicObject -> dynamicObject,
                        (existing, replacement) -> existing
                )).values());


        // 按照姓名分组
        Map<String, List<DynamicObject>> groupedByName = distinctObjs.stream()
                .collect(Collectors.groupingBy(obj -> obj.getString(objKey + ".employee.name")));

// 处理每个分组
        List<String> result = groupedByName.entrySet().stream()
                .map(entry -> {
                    List<DynamicObject> objsWithSameName = entry.getValue();
                    if (objsWithSameName.size() == 1) {
                        // 如果同一姓名的人只有一个，直接返回姓名
                        return "“" + entry.getKey() + "”";
                    } else {
                        // 如果同一姓名的人有多个，返回姓名+工号的格式，并按照分隔符拼接在一起
                        return objsWithSameName.stream()
                                .map(obj -> "“" + String.format(ResManager.loadKDString("%1$s（%2$s）","FieldMontageUtils_0", "sihc-soecadm-business"),
                                        obj.getString(objKey + ".employee.name"), obj.getString(objKey + ".employee.empnumber")) + "”")
                                .map(String::valueOf)
                                .collect(Collectors.joining("、"));
                    }
                })
                .collect(Collectors.toList());


        return String.join("、", result);
    }

    /**
     *
     * @param prefixStr 字段前缀
     * @return 某行政组织下公职岗位1、公职岗位2等
     */
    public static String getAdminOrgNamesAndPJNames(DynamicObjectCollection objs, String prefixStr) {

        //对DynamicObjectCollection中的行政组织分组并获取组内岗位或计划岗位名称
        Map<String, List<String>> departmentMap =  objs.stream()
                .collect(Collectors.groupingBy(obj ->
                                obj.getString(prefixStr + "adminorg.name") == null ? "0" : obj.getString(prefixStr + "adminorg.name"),
                        LinkedHashMap::new, // 保证顺序
                        Collectors.mapping(
                                obj -> {
                                    String motionTypeMode = obj.getString(prefixStr + "motiontypemode");
                                    // Rows whose motion type mode matches either position key show
                                    // their position name. Every other mode, null included, shows
                                    // the job name.
                                    if (MotionTypeEnum.MOTION_TYPE_STPOSITION.getKey().equals(motionTypeMode) || MotionTypeEnum.MOTION_TYPE_POSITION.getKey().equals(motionTypeMode)) {
                                        return obj.getString(prefixStr + "position.name");
                                    } else {
                                        return obj.getString(prefixStr + "job.name");
                                    }
                                },
                                Collectors.toList()
                        )
                ));

        //如果存在调整后的行政组织字段为空时，需要把他放在最后
        if (!MapUtils.isEmpty(departmentMap) && departmentMap.containsKey("0")) {
            // Removing the entry and putting it back moves the "0" placeholder, which stands for a
            // null organisation name, to the end of the LinkedHashMap. The other groups keep the
            // order in which they first appear.
            List<String> adminorgNameNullList = departmentMap.remove("0");
            departmentMap.put("0", adminorgNameNullList);
        }

        // 构建结果字符串
        String result = departmentMap.entrySet().stream()
                .map(entry -> {
                    String department = entry.getKey();
                    List<String> names = entry.getValue();
                    String namesConcatenated = String.join("、", names);
                    // The organisation name is joined straight onto its names with no separator.
                    // The placeholder group shows its names alone. For example, rows (OrgA, P1),
                    // (null, J1), (OrgA, P2) give "OrgAP1、P2，J1".
                    return "0".equals(department) ? namesConcatenated : department + namesConcatenated;
                })
                .collect(Collectors.joining("，"));

        return result;
    }
}
