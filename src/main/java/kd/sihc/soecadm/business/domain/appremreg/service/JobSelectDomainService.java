/*
 * Limits the records offered by level and grade selection lookups on several forms to the ids
 * allowed for the chosen position or job. Each handler reads the pattern value and the position or
 * job object, either from the form's head data or from one entry row. It then resolves the allowed
 * ids through one shared routine that calls the job services, and adds an "id in" filter to the
 * event. PAGE_FIELD_MAP ties each form id to its field keys: "1" for position, "2" for job and "3"
 * for pattern. Every head-level or row lookup of those keys needs the current form id to be a key
 * of that map.
 */
package kd.sihc.soecadm.business.domain.appremreg.service;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.application.external.SihcJobLevelGradeService;
import kd.sihc.soebs.business.infrastructure.client.IJobWrapperService;
import kd.sihc.soecadm.common.constants.AppRemRegConstants;

/**
 * 岗位层级,职等 F7 范围 过滤领域服务类
 */
public class JobSelectDomainService implements AppRemRegConstants {

    /**
     * Maps a form id to its field keys under "1", "2" and "3". A form id that is not listed gives
     * null, and the chained get("...") calls below then throw NullPointerException.
     */
    private static final Map<String, Map<String, String>> PAGE_FIELD_MAP ;
    static {
        // The initial capacity of 2 is below the ten entries put here, so the map grows as needed.
        // It is wrapped read-only at the end of the block.
        Map<String, Map<String, String>> pageFiedMap = new ConcurrentHashMap<>(2);
        // <FormId, < "1", aPositionFieldId>>
        pageFiedMap.put("soecadm_appremreg", ImmutableMap.of("1", "aposition",
                "2", "ajob",
                "3", "apostpattern"));

        // <FormId, <"1", aPositionFieldId>>
        pageFiedMap.put("soecadm_appremreg_sup", ImmutableMap.of("1", "aposition",
                "2", "ajob",
                "3", "apostpattern"));

        // <FormId, < "1", aPositionFieldId>>
        pageFiedMap.put("soecadm_batchapprem", ImmutableMap.of("1", "position",
                "2", "job",
                "3", "apostpattern"));

        // <FormId,< "1", aPositionFieldId>>
        pageFiedMap.put("soecadm_discdeci", ImmutableMap.of("1", "naposition",
                "2", "najob",
                "3", "apostpattern"));

        // <FormId, "1", positionFieldId>
        pageFiedMap.put("soecadm_dispmaininfoview", ImmutableMap.of("1", "position",
                "2", "job",
                "3", "postpattern"));

        // <FormId, "1", <positionFieldId>
        pageFiedMap.put("soecadm_confirmtra", ImmutableMap.of("1", "pposition",
                "2", "pjob",
                "3", "ppostpattern"));

        // <FormId, positionFieldId>
        pageFiedMap.put("soecadm_completedisp", ImmutableMap.of("1", "suspendedposition",
                "2", "suspendedjob",
                "3", "postpattern"));

        // <FormId, positionFieldId>
        pageFiedMap.put("soecadm_appremcoll", ImmutableMap.of("1", "tposition",
                "2", "tjob",
                "3", "tpostpattern"));

        // <FormId, positionFieldId>
        pageFiedMap.put("soecadm_inputcoll", ImmutableMap.of("1", "tposition",
                "2", "tjob",
                "3", "tpostpattern"));

        // <FormId, positionFieldId>
        pageFiedMap.put("soecadm_inpremmain", ImmutableMap.of("1", "tposition",
                "2", "tjob",
                "3", "tpostpattern"));

        // From here on, entries can no longer be added through PAGE_FIELD_MAP. The inner
        // ImmutableMap values are already fixed.
        PAGE_FIELD_MAP = Collections.unmodifiableMap(pageFiedMap);
    }
    private static final Log logger = LogFactory.getLog(JobSelectDomainService.class);
    /**
     * 应免登记岗位层级 F7 事件处理
     *
     * @param view
     * @param beforeF7SelectEvent
     */
    public static void handleJobLevelF7SelectEvt(IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        // The head-level variant reads the pattern and the position or job from the form's main
        // data, not from an entry row.
        List<Long> idList = JobSelectDomainService.getJobLevelF7Range(view);
        addCustomQFilter(beforeF7SelectEvent, idList);
    }



    /**
     * 应免登记职等 F7 事件处理
     *
     * @param view
     * @param beforeF7SelectEvent
     */
    public static void handleJobGradeF7SelectEvt(IFormView view, BeforeF7SelectEvent beforeF7SelectEvent) {
        // Same head-level path as the level handler, but the shared routine is run with isGrade
        // true, so it uses the grade keys.
        List<Long> idList = JobSelectDomainService.getJobGradeF7Range(view);
        addCustomQFilter(beforeF7SelectEvent, idList);
    }

    /**
     * 拟处分解职岗位 下的 岗位层级,职等 F7 业务事件处理
     *
     * @param view
     * @param beforeF7SelectEvent
     */
    public static void handleJobLevelF7SelectEvt(IFormView view, int currentRowIndex,
                                                 BeforeF7SelectEvent beforeF7SelectEvent) {

        // The row index selects a row in the entry chosen by getDispEntity, which depends on the
        // form id.
        List<Long> idList = getDispJobLevelF7Range(view, currentRowIndex);

        addCustomQFilter(beforeF7SelectEvent, idList);
    }

    /**
     * 拟处分解职岗位 下的 岗位层级,职等 F7 业务事件处理
     *
     * @param view
     * @param beforeF7SelectEvent
     */
    public static void handleJobGradeF7SelectEvt(IFormView view, int currentRowIndex,
                                                 BeforeF7SelectEvent beforeF7SelectEvent) {

        List<Long> idList = getDispJobGradeF7Range(view, currentRowIndex);

        addCustomQFilter(beforeF7SelectEvent, idList);
    }

    /**
     * 免职登记分录岗位层级 F7 事件
     *
     * @param view
     * @param beforeF7SelectEvent
     */
    public static void handleCollJobLevelF7SelectEvt(IFormView view, int currentRowIndex,
                                                     BeforeF7SelectEvent beforeF7SelectEvent) {

        // The row is taken from the "tentryentity" entry, and its pattern is read from
        // "tpostpattern".
        List<Long> idList = getCollJobLevelF7Range(view, currentRowIndex);

        addCustomQFilter(beforeF7SelectEvent, idList);
    }

    /**
     * 免职登记分录职等 F7 事件
     *
     * @param view
     * @param beforeF7SelectEvent
     */
    public static void handleCollJobGradeF7SelectEvt(IFormView view, int currentRowIndex,
                                                     BeforeF7SelectEvent beforeF7SelectEvent) {

        List<Long> idList = getCollJobGradeF7Range(view, currentRowIndex);

        addCustomQFilter(beforeF7SelectEvent, idList);
    }

    /**
     * 增加 自定义Filter
     *
     * @param beforeF7SelectEvent
     */
    private static void addCustomQFilter(BeforeF7SelectEvent beforeF7SelectEvent, List<Long> gradeLevelIds){


        // Only a null range skips the filter. An empty list still adds an "id in" filter that has
        // no ids.
        if ( null != gradeLevelIds){
            // 将 ids -> idsFilter
            QFilter gradeFilter = new QFilter("id", "in", gradeLevelIds);

            beforeF7SelectEvent.addCustomQFilter(gradeFilter);
        }
    }

    /**
     * Returns the id of a reference field whether the field holds a DynamicObject or a raw Long.
     * It returns 0 when the value is null or of any other type; for example, an Integer value
     * gives 0.
     */
    public static Long getDynamicObjectFieldId(DynamicObject dynamicObject, String fieldName){
        Object obj = dynamicObject.get(fieldName);

        if (obj == null) return 0l;

        long objId = 0l;

        if (obj instanceof DynamicObject) {
            objId = ((DynamicObject) obj).getLong("id");
        }else if (obj instanceof Long) {
            objId = (Long) obj;
        }

        return objId;
    }

    /**
     * 根据岗位信息 过滤增加
     * @param view
     * @return
     */
    public static List<Long> getJobGradeF7Range(IFormView view) {

        // 任命方式: 1 有岗位，2 无岗位
        String aPostPattern = getPostPattern(view);

        // The result is null when the chosen field is empty, and the shared routine then returns
        // an empty list.
        DynamicObject position = getPositionByPostPattern(view, aPostPattern);

        return getJobGradeF7RangeByPosition(aPostPattern, position);
    }

    /**
     * 应免登记岗位层级 F7 过滤逻辑
     *
     * @param view
     * @return
     */
    public static List<Long> getJobLevelF7Range(IFormView view) {

        // 任命方式: 1 有岗位，2 无岗位
        String aPostPattern = getPostPattern(view);

        DynamicObject position = getPositionByPostPattern(view, aPostPattern);

        return getJobLevelF7RangeByPosition(aPostPattern, position);
    }

    /**
     * 根据不同的页面获取 任命方式值
     * @param view
     * @return
     */
    private static String getPostPattern(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyPostPattern = PAGE_FIELD_MAP.get(formId).get("3");
        // Only the batch form reads the pattern through the model's getValue and casts it to
        // String. Every other form reads it as a string from the data entity.
        if ("soecadm_batchapprem".equals(formId)) {
            return (String) view.getModel().getValue(fieldKeyPostPattern);
        } else {
            return view.getModel().getDataEntity().getString(fieldKeyPostPattern);
        }

    }

    /**
     * 根据任命方式 1 有岗位，2 无岗位
     * 拿岗位,任职资格具体对象 (单条情况下)
     *
     * @param view
     * @param postPattern
     * @return
     */
    private static DynamicObject getPositionByPostPattern(IFormView view, String postPattern) {

        String formId = view.getFormShowParameter().getFormId();
        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");

        // Pattern "1" reads the position field. Any other value, including null, reads the job
        // field; for example, pattern "2" on soecadm_confirmtra reads "pjob".
        String fieldKey = "1".equals(postPattern) ? fieldKeyAPosition : fieldKeyAJob;

        // Checking for an empty value first returns null instead of casting an empty value to
        // DynamicObject.
        if (HRObjectUtils.isEmpty(view.getModel().getValue(fieldKey))){
            return null;
        }
        return (DynamicObject) view.getModel().getValue(fieldKey);
    }

    /**
     * 应免登记岗位层级 F7 过滤逻辑
     *
     * @param postPattern 任命方式
     * @param position    岗位实体
     * @return
     */
    public static List<Long> getJobLevelF7RangeByPosition(String postPattern, DynamicObject position) {

        // Boolean.FALSE unboxes to false, which switches the shared routine to the level field
        // keys.
        return getJobGradeOrLevelF7RangeByPosition(Boolean.FALSE, postPattern, position);
    }

    /**
     * 获取职等,岗位层级 相同过滤操作
     * @param postPattern 任命方式
     * @param position    岗位实体
     * @return List<Long>
     */
    public static List<Long> getJobGradeOrLevelF7RangeByPosition(boolean isGrade, String postPattern, DynamicObject position) {

        // The grade keys are the defaults. When isGrade is false, all five are replaced, so a
        // level call reads "joblevelscm", "jobLevelData", "jobhighlevel", "joblowlevel" and
        // "job_joblevellist".
        String jobScm = "jobgradescm";
        String jobData = "jobGradeData";
        String jobHigh = "jobhighgrade";
        String jobLow = "joblowgrade";
        String jobList = "job_jobgradelist";
        if (!isGrade){
            jobScm = "joblevelscm";
            jobData = "jobLevelData";
            jobHigh = "jobhighlevel";
            jobLow = "joblowlevel";
            jobList = "job_joblevellist";
        }

        // This empty list is returned for a missing position, for empty service data, and for any
        // unsuccessful response.
        List<Long> rangeIdList = new ArrayList<>(8);

        if (HRObjectUtils.isEmpty(position)){

            return rangeIdList;

        }

        // Only a single id is queried, so the reply is read by that id's key on the position path
        // and by index 0 on the job path.
        List<Long> idlist = Collections.singletonList(position.getLong("id"));

        // For pattern "1", the reply is a map keyed by the position id as a string. Each value is
        // a map holding the scheme id under jobScm and the records under jobData.
        if ("1".equals(postPattern)){
            // 通过岗位信息对接岗位服务中心查询
            HrApiResponse<Map<String, Object>> hrApiResponse = SihcJobLevelGradeService
                    .queryJobLevelGradeRangeAndScmByPositionIds(idlist);
            // An unsuccessful response skips this branch and ends at the final return of the empty
            // list.
            if (hrApiResponse.isSuccess()) {
                Map<String, Object> data = hrApiResponse.getData();
                // The key is the id in text form; for example, position id 1001 is looked up as
                // "1001".
                Map<String, Object> levelGrade = (Map<String, Object>)data.get(String.valueOf(idlist.get(0)));
                Long levelScmId = (Long)levelGrade.get(jobScm);
                // A null or 0 scheme id returns null, so addCustomQFilter adds no filter.
                if (null != levelScmId && !levelScmId.equals(0L)){
                    List<DynamicObject> levelGradeDatas = (ArrayList<DynamicObject>)levelGrade.get(jobData);
                    // A scheme with no records returns null, so addCustomQFilter adds no filter.
                    if (CollectionUtils.isEmpty(levelGradeDatas)){
                        // 配置方案 空维度,则不过滤数据
                        return null;
                    }

                    // Each record's "id" is cast to Long, so the service must store it as a Long.
                    return levelGradeDatas.stream()
                            .map(levelData -> (Long)levelData.get("id"))
                            .collect(Collectors.toList());
                }else{
                    // 配置方案 空维度,  则不过滤数据
                    return null;
                }
            }
        }else{
            // 通过岗位信息查询岗位服务中心查询
            HrApiResponse<Map<String, Object>> hrApiResponse = SihcJobLevelGradeService.queryJobLevelGradeRangeByIds(idlist);
            // For any pattern other than "1", the reply data is a list of maps, and its first
            // element describes the queried job.
            if (hrApiResponse.isSuccess()) {
                List<Map<String, Object>> data = (List) hrApiResponse.getData();
                if (CollectionUtils.isEmpty(data)){

                    return rangeIdList;
                }
                Map<String, Object> levelGrade = data.get(0);

                Object levelScm = levelGrade.get(jobScm);
                // An empty scheme returns null, so no filter is added.
                if (HRObjectUtils.isEmpty(levelScm)){
                    // 配置方案 空维度,  则不过滤数据
                    return null;
                }

                Object highLevel = levelGrade.get(jobHigh);
                Object lowLevel = levelGrade.get(jobLow);
                // When both the high and the low bound are empty, the scheme's whole range is
                // fetched by the scheme object's id, loading only the "id" field. Otherwise the
                // list stored under jobList is used.
                if (HRObjectUtils.isEmpty(highLevel) && HRObjectUtils.isEmpty(lowLevel)){
                    // 通过配置方案岗位层级/职等维度 过滤出范围

                    DynamicObject[] rangeByScmId;
                    // isGrade chooses between the grade range query and the level range query of
                    // the wrapper service.
                    if (isGrade){
                        rangeByScmId = IJobWrapperService.getInstance()
                                .queryJobGradeRangeByScmId(((DynamicObject)levelScm).getLong("id"), "id");
                    }else{
                        rangeByScmId = IJobWrapperService.getInstance()
                                .queryJobLevelRangeByScmId(((DynamicObject)levelScm).getLong("id"), "id");
                    }

                    return Arrays.stream(rangeByScmId).map(dynamicObject -> dynamicObject.getLong("id"))
                            .collect(Collectors.toList());
                }else{
                    Object levelGradeList = levelGrade.get(jobList);
                    // A missing list gives an empty list, not null.
                    if (null == levelGradeList){
                        return rangeIdList;
                    }
                    List<DynamicObject> levelGradeDatas = (ArrayList<DynamicObject>)levelGradeList;

                    return levelGradeDatas.stream()
                            .map(gradeData -> (Long)gradeData.get("id"))
                            .collect(Collectors.toList());
                }

            }
        }

        // This is reached only after an unsuccessful service response on either path.
        return rangeIdList;
    }

    /**
     * 职等F7过滤
     * @param postPattern 任命方式
     * @param position    岗位实体
     * @return List<Long>
     */
    public static List<Long> getJobGradeF7RangeByPosition(String postPattern, DynamicObject position){

        // Boolean.TRUE keeps the grade keys set at the start of the shared routine.
        return getJobGradeOrLevelF7RangeByPosition(Boolean.TRUE, postPattern, position);
    }

    /**
     * 拿岗位,任职资格具体对象 (批量情况下)
     *
     * @param view
     * @return
     */
    public static List<Long> getCollJobLevelF7Range(IFormView view, int currentRowIndex) {

        // currentRowIndex must be a valid index of the "tentryentity" rows, or get fails.
        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity("tentryentity");

        DynamicObject entity = aEntryEntity.get(currentRowIndex);

        // The pattern key here is fixed, not taken from PAGE_FIELD_MAP "3".
        String aPostPattern = entity.getString("tpostpattern");

        DynamicObject position = getPositionWithEntity(view, entity, aPostPattern);

        return getJobLevelF7RangeByPosition(aPostPattern, position);
    }

    /**
     * 拿岗位,任职资格具体对象 (批量情况下)
     *
     * @param view
     * @return
     */
    public static List<Long> getCollJobGradeF7Range(IFormView view, int currentRowIndex) {

        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity("tentryentity");
        DynamicObject entity = aEntryEntity.get(currentRowIndex);

        String aPostPattern = entity.getString("tpostpattern");

        // The position or job object comes from the row, using the keys mapped for the current
        // form id.
        DynamicObject position = getPositionWithEntity(view, entity, aPostPattern);

        return getJobGradeF7RangeByPosition(aPostPattern, position);
    }

    /**
     * 根据RowIndex, 岗位
     *
     * @param view
     * @param entity
     * @param aPostPattern
     * @return
     */
    private static DynamicObject getPositionWithEntity(IFormView view, DynamicObject entity, String aPostPattern) {

        // The field keys come from PAGE_FIELD_MAP like the head-level lookup, but the value is
        // read from the given row. There is no empty check, so an unset reference gives null and
        // later an empty list.
        String formId = view.getFormShowParameter().getFormId();

        String fieldKeyAPosition = PAGE_FIELD_MAP.get(formId).get("1");
        String fieldKeyAJob = PAGE_FIELD_MAP.get(formId).get("2");

        return  "1".equals(aPostPattern) ?
                entity.getDynamicObject(fieldKeyAPosition) :
                entity.getDynamicObject(fieldKeyAJob);
    }

    /***
     * 获取拟处分解和生效范围内 岗位层级id
     * @param view 视图
     * @param currentRowIndex 所选行
     * @return
     */
    public static List<Long> getDispJobLevelF7Range(IFormView view, int currentRowIndex) {

        String formId = view.getFormShowParameter().getFormId();

        DynamicObject entity = getDispEntity(view, currentRowIndex, formId);

        // Disposal rows always use the fixed "postpattern" key, whatever the form.
        String aPostPattern = entity.getString("postpattern");

        DynamicObject position = getPositionWithEntity(view, entity, aPostPattern);

        return getJobLevelF7RangeByPosition(aPostPattern, position);
    }

    /***
     * 获取拟处分解和生效范围内 职等id
     * @param view 视图
     * @param currentRowIndex 所选行
     * @return
     */
    public static List<Long> getDispJobGradeF7Range(IFormView view, int currentRowIndex) {

        String formId = view.getFormShowParameter().getFormId();

        DynamicObject entity = getDispEntity(view, currentRowIndex, formId);

        String aPostPattern = entity.getString("postpattern");

        DynamicObject position = getPositionWithEntity(view, entity, aPostPattern);

        return getJobGradeF7RangeByPosition(aPostPattern, position);
    }

    /***
     * 获取拟处分分录行行信息
     * @param view 视图
     * @param currentRowIndex 所选行
     * @param formId 模板id
     * @return
     */
    private static DynamicObject getDispEntity(IFormView view, int currentRowIndex, String formId) {
        // Only soecadm_completedisp uses the "dispatchsuspend" entry. Every other form id uses
        // "dispbatchapprem", and the row index must be valid for that entry.
        String entryName = "soecadm_completedisp".equals(formId) ? "dispatchsuspend" : "dispbatchapprem";
        DynamicObjectCollection aEntryEntity = view.getModel().getEntryEntity(entryName);
        return aEntryEntity.get(currentRowIndex);
    }
}
