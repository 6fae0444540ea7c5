/*
 * Builds the navigation tabs for the archive activity page from soecadm_arrec_tab records and maps
 * activity ids back to tab numbers or names. getReportTabs flattens every record and its entry
 * rows into one list of level-1 and level-2 TabEntity objects and keeps the level-1 ones sorted by
 * index. It then drops the motion tabs that do not fit the configured motion management mode and
 * attaches each kept tab's children. getActivityPageNumberOrNameById searches both main and child
 * activity ids.
 */
package kd.sihc.soecadm.business.domain.appremrec.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.dto.TabEntity;

/**
 * 档案导航标签，活动页面，通过数据库动态控制
 */
public class AppRemRecTabService {
    private static final Log LOG = LogFactory.getLog(AppRemRecTabService.class);

    private static final HRBaseServiceHelper SOECADM_ARREC_TAB = HRBaseServiceHelper.create("soecadm_arrec_tab");

    /**
     * 获取档案管理活动页面档案标签，只加载一级标签
     */
    public static List<Map<String, Object>> getReportTabs() {
        // 动态获取活动页面标签
        List<Map<String, Object>> entitys = new ArrayList<>(16);
        // Holds both levels together; a child is tied to its parent only through the parent's
        // number, passed as upTabNumber.
        List<TabEntity> tabEntityList = new ArrayList<>(30);

        // 按照包括停用在内的所有标签信息
        DynamicObject[] recDyns = SOECADM_ARREC_TAB.loadDynamicObjectArray(null);
        for (DynamicObject recDyn : recDyns) {
            // 一级标签（主标签）
            TabEntity tabEntity = new TabEntity(1,
                    recDyn.getString("tabconstr"),
                    recDyn.getLocaleString("tabname").getLocaleValue(),
                    recDyn.getString("number"),
                    recDyn.getString("activitypage"),
                    false, "",
                    recDyn.getLong("activityid"),
                    recDyn.getInt("index"));

            DynamicObjectCollection entryEntity = recDyn.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(entryEntity)) {
                // hasChild is set only when the entry has rows, and below it decides whether the
                // tab lists its children or itself.
                tabEntity.setHasChild(true);
                // 二级标签（次标签）
                for (DynamicObject childDyn : entryEntity) {
                    TabEntity childTabEntity = new TabEntity(2,
                            childDyn.getString("childtabconstr"),
                            childDyn.getLocaleString("childtabname").getLocaleValue(),
                            childDyn.getString("childnumber"),
                            childDyn.getString("childactivitypage"),
                            false, recDyn.getString("number"),
                            childDyn.getLong("childactivityid"),
                            childDyn.getInt("childindex"));
                    tabEntityList.add(childTabEntity);
                }
            }
            tabEntityList.add(tabEntity);
        }

        // 只加载一级主标签
        List<TabEntity> oneLevelTabs = tabEntityList.stream()
                .filter(tab -> 1 == (tab.getLevel()))
                .sorted(Comparator.comparing(TabEntity::getIndex))
                .collect(Collectors.toList());

        // 根据可用的调配功能，控制出现的标签信息
        String motionManageType = (String) DispatchServiceHelper.invokeBizService("sihc", "soebs", "IParamConfigService", "getMotionManageConfig");
        // 预调版本
        if ("1".equals(motionManageType)) {
            // 如果是预调版本，移除非预调标签信息
            oneLevelTabs.removeIf(oneLevelTab -> ("soecadm_motion".equals(oneLevelTab.getNumber()))
                    || "soecadm_demrec".equals(oneLevelTab.getNumber()));
        } else {
            // 非预调版本
            // 如果是非预调版本，移除预调标签信息
            oneLevelTabs.removeIf(oneLevelTab -> ("soecadm_motionpre".equals(oneLevelTab.getNumber()))
                    || "soecadm_demrecpre".equals(oneLevelTab.getNumber()));
        }

        // 封装标签list 组装成满足活动页面要求的数据结构
        for (TabEntity entity : oneLevelTabs) {
            Map<String, Object> mapInfo = new HashMap<>(3);
            mapInfo.put("trackname", entity.getTabName());
            if (entity.isHasChild()) {
                // Children are matched by an upTabNumber equal to the parent number and sorted by
                // their own index. A tab without children lists just itself as its single entry.
                mapInfo.put("activityentry", tabEntityList.stream()
                        .filter(tab -> entity.getNumber().equals(tab.getUpTabNumber()))
                        .sorted(Comparator.comparing(TabEntity::getIndex))
                        .collect(Collectors.toList()));
            } else {
                List<TabEntity> tabEntities = new ArrayList<>(8);
                tabEntities.add(entity);
                mapInfo.put("activityentry", tabEntities);
            }
            entitys.add(mapInfo);
        }
        return entitys;
    }

    /**
     * 根据活动页面id获取页面编码或者名称
     *
     * @param activityId 活动id
     * @param getType    获取类型
     */
    public static String getActivityPageNumberOrNameById(Long activityId, String getType) {
        // An id of 0 returns an empty string at once, without any query.
        if (activityId.equals(0L)) {
            LOG.error("getActivityPageCodeById activityId is 0.");
            return "";
        }
        // getType "name" reads the name fields; any other value, null included, reads the number
        // fields.
        String filedString = "number";
        String childFiledString = "childnumber";
        if ("name".equals(getType)) {
            filedString = "tabname";
            childFiledString = "childtabname";
        }

        QFilter filter = new QFilter("activityid", "=", activityId);
        QFilter childFilter = new QFilter("entryentity.childactivityid", "=", activityId);
        // One query fetches records whose own or any child activity id matches. Each record's own
        // id is checked before its rows, and the first hit in array order wins.
        DynamicObject[] activityDyns = SOECADM_ARREC_TAB.loadDynamicObjectArray(filter.or(childFilter).toArray());
        for (DynamicObject activityDyn : activityDyns) {
            if (activityId.equals(activityDyn.getLong("activityid"))) {
                return activityDyn.getString(filedString);
            }
            DynamicObjectCollection entryEntity = activityDyn.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(entryEntity)) {
                for (DynamicObject entryDyn : entryEntity) {
                    if (activityId.equals(entryDyn.getLong("childactivityid"))) {
                        return entryDyn.getString(childFiledString);
                    }
                }
            }
        }
        // No match in either place logs an error and returns an empty string, the same result as
        // an id of 0.
        LOG.error("getActivityPageCodeById not find activityId:{},getType:{}", activityId, getType);
        return "";
    }
}
