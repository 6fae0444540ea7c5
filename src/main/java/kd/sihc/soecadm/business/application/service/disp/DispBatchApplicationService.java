/*
 * Handles dispatch batches by passing calls to domain and query services, which are looked up once
 * from two service factories and held as fields. The main path takes an OA update for one batch in
 * order: it checks the id and the probation periods, moves the batch's wait-dispatch records
 * through activity tasks, and updates the batch. It then refreshes the main-view data and saves
 * the position names and appointment-edit records. A second OA path resets the status fields of a
 * batch whose sync failed. Other methods build suspension info for each appointment, build maps of
 * post data grouped by employee, and join person names into one string.
 */
package kd.sihc.soecadm.business.application.service.disp;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sihc.soebs.business.extpoint.appointeditor.args.Person;
import kd.sihc.soebs.business.application.service.appedirecord.AppEdiRecordApplication;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.application.service.activity.ActivityBillApplicationService;
import kd.sihc.soecadm.business.application.service.appremrec.impl.AppRemRecApplicationService;
import kd.sihc.soecadm.business.application.service.appremreg.AppRemGenAppointEditorService;
import kd.sihc.soecadm.business.domain.appremreg.service.AppRemRegService;
import kd.sihc.soecadm.business.domain.disp.service.DispBatchDomainService;
import kd.sihc.soecadm.business.domain.disp.service.WaitDispDomainService;
import kd.sihc.soecadm.business.domain.repository.appremcoll.AppRemCollRepository;
import kd.sihc.soecadm.business.queryservice.disp.DispBatchQueryService;
import kd.sihc.soecadm.business.queryservice.disp.DispSuSpendQueryService;
import kd.sihc.soecadm.business.queryservice.disp.WaitDispQueryService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.appremreg.EffectInfo;
import kd.sihc.soecadm.common.dto.disp.DispSuSpendEntity;
import kd.sihc.soecadm.common.utils.NumberRangeCheckUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds no mutable state of its own; every field is a service reference set once when the instance
 * is built.
 */
public class DispBatchApplicationService {


    private static final Log LOG = LogFactory.getLog(DispBatchApplicationService.class);

    private final DispBatchDomainService dispBatchDomainService = ServiceFactory.getService(DispBatchDomainService.class);
    private final AppRemCollRepository appRemCollRepository = AppRemCollRepository.getInstance();
    private  final WaitDispDomainService waitDispDomainService=ServiceFactory.getService(WaitDispDomainService.class);
    private final ActivityBillApplicationService activityBillApplicationService = ServiceFactory.getService(ActivityBillApplicationService.class);
    private final WaitDispQueryService waitDispQueryService = ServiceFactory.getService(WaitDispQueryService.class);
    private final DispSuSpendQueryService dispSuSpendQueryService = ServiceFactory.getService(DispSuSpendQueryService.class);

    private final DispBatchQueryService dispBatchQueryService = ServiceFactory.getService(DispBatchQueryService.class);


    /**
     * These four services come from the soebs factory rather than the local one, so each result is
     * cast to its type.
     */
    private final AppRemGenAppointEditorService appointEditorService = (AppRemGenAppointEditorService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemGenAppointEditorService.class);
    private final AppEdiRecordApplication appEdiRecordApplication = (AppEdiRecordApplication) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppEdiRecordApplication.class);
    private final AppRemRegService appRemRegService = (AppRemRegService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRegService.class);
    private final AppRemRecApplicationService appRemRecService = (AppRemRecApplicationService) kd.sihc.soebs.business.servicehelper.ServiceFactory.getService(AppRemRecApplicationService.class);

    private final DispMainInfoViewApplicationService dispMainInfoViewApplicationService = ServiceFactory.getService(DispMainInfoViewApplicationService.class);




    /**
     * An empty list returns early, so the domain service is never called with no ids; a null list
     * throws NullPointerException at isEmpty.
     */
    public void updateDispBatchStatus(List<Long> dispBatchIds, String billStatus){
        if (dispBatchIds.isEmpty())
            return;
        dispBatchDomainService.updateDispBatchStatus(dispBatchIds,billStatus);
    }

    /**
     * Unlike updateDispBatchStatus, this passes the list through even when it is empty.
     */
    public void updateDispBillStatus(List<Long> dispBatchIds, String billStatus){
        dispBatchDomainService.updateDispBillStatus(dispBatchIds,billStatus);
    }







    /**
     * Returns a failed BizResult, with no side effects, when the id is bad, no batch is found or a
     * probation period fails the checks. Activity tasks, the domain update and the record updates
     * only run after every check has passed.
     */
    public BizResult updateDispBatchByOAApi(String id,String dispbatchnumber,String dispbatchtitle,String dispbatchorg,Date effectivedate, Map<String, Object> extParams,

                                     List<Map<String, Object>> effectivedates,List<Map<String, String>> probtionperiods) {

        DynamicObject[] objs = null;
        try {
            // Long.valueOf throws NumberFormatException on a non-numeric id, and this catch turns
            // it, like any query failure, into SOEBSOI_001 "id is invalid".
            objs = dispBatchDomainService.queryDispBatchByIds4OA(Collections.singletonList(Long.valueOf(id)));
        } catch (Exception exception) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id is invalid");
        }
        if (objs == null || objs.length == 0) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "data is invalid");
        }




        // Two passes: the first rejects any value that NumberRangeCheckUtils refuses before
        // anything is queried; the second checks that wait-dispatch rows of the same appremper
        // carry one value.
        if(!Objects.isNull(probtionperiods)&&!probtionperiods.isEmpty()){
             for(Map<String, String> probtionperiod:probtionperiods){
                 for (Map.Entry<String, String> entry : probtionperiod.entrySet()){
                     String value =   entry.getValue();
                     boolean numberInRange = NumberRangeCheckUtils.isNumberInRange(value);
                     if(!numberInRange){
                         return new BizResult(Boolean.FALSE, "SOEBSOI_005", " probtionperiod is illegal,please input string value between 1-60");
                     }
                 }

             }

            for(Map<String, String> probtionperiod:probtionperiods){
                // result is rebuilt for each map in the list, so the same-value rule is checked
                // inside one map only, never across maps.
                Map<String,Set<String>> result= Maps.newHashMapWithExpectedSize(16);
                // Keys are wait-dispatch ids as strings; a non-numeric key makes Long.valueOf
                // throw here, and nothing in this method catches it.
                List<Long> waitDispIds = probtionperiod.keySet().stream().map(Long::valueOf).collect(Collectors.toList());
                Map<Long, String> waitDisp2AppremperId = waitDispQueryService.queryAppremperByWaitDispId(waitDispIds);
                // Example: keys "11"→"6" and "12"→"12" whose rows both belong to appremper A give
                // result {A: {"6","12"}}, a set of size 2, so SOEBSOI_006 is returned.
                waitDisp2AppremperId.forEach((waitDispId,appId)->{
                    String trialPeriod = probtionperiod.get(String.valueOf(waitDispId));
                    if(trialPeriod!=null&&!trialPeriod.isEmpty()){
                        Set<String> trialPeriods = result.computeIfAbsent(appId, k -> new HashSet<>());
                        trialPeriods.add(trialPeriod);

                    }
                });

                for (Map.Entry<String, Set<String>> entry : result.entrySet()){
                    if(!entry.getValue().isEmpty()){
                        if(entry.getValue().size()>1){
                            return new BizResult(Boolean.FALSE, "SOEBSOI_006", " probtionperiod is illegal,please input same probtionperiod for same appremper");
                        }
                    }
                }

            }

        }

        boolean dateExist = ArrayUtils.isEmpty(objs);

        if (dateExist){
            return new BizResult(Boolean.FALSE, "SOEBSOI_004", "data already update");
        }
        List<Long> collect = Lists.newArrayListWithCapacity(16);
        List<Long> waitdispCollect = Lists.newArrayListWithCapacity(16);
        // Gathers the waitdisp id of every entry row across all the batches returned.
        for (DynamicObject obj : objs) {
            DynamicObjectCollection dispbatchapprem = obj.getDynamicObjectCollection("dispbatchapprem");
            collect.addAll(dispbatchapprem.stream().map(coll -> coll.getLong("waitdisp")).collect(Collectors.toList()));
        }
        // waitdispCollect keeps the wait-dispatch id list, because collect is pointed at a new
        // list of appremids just below; the view refresh after a successful update reads these
        // ids.
        waitdispCollect=collect;
        DynamicObject[] objects = waitDispQueryService.queryByIds(collect);
        List<Long> appremregids = Lists.newArrayListWithCapacity(16);
        collect = Arrays.stream(objects).map(dispatchObj -> dispatchObj.getLong("appremid")).collect(Collectors.toList());
        appremregids.addAll(Arrays.stream(objects).map(dispatchObj -> dispatchObj.getLong("appremregid")).collect(Collectors.toList()));
        // For each wait-dispatch record, the effective date is taken from the effectivedates entry
        // keyed by its id as a string. If there is no entry or the text cannot be parsed, the
        // batch-level effectivedate is used. When effectivedates is null or empty, no date is set.
        for (DynamicObject obj : objects) {
            EffectInfo effectInfo=new EffectInfo();
            if (CollectionUtils.isNotEmpty(effectivedates)) {
                long waitDispId = obj.getLong("id");
                // Only the first map that contains the key is used; later maps with the same key
                // are ignored.
                Optional<Map<String, Object>> first = effectivedates.stream().filter(effectivedateMap -> effectivedateMap.containsKey(String.valueOf(waitDispId))).findFirst();
                if (first.isPresent()) {
                    Object dateObj = first.get().get(String.valueOf(waitDispId));
                    //将dateObj转换成date类型
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // DateFormat.parse(String) reads only a leading yyyy-MM-dd part, so
                        // trailing text such as a time part does not cause a ParseException.
                        Date date = dateFormat.parse(dateObj.toString());
                        effectInfo.setEffectDate(date);

                    } catch (ParseException exception) {
                        effectInfo.setEffectDate(effectivedate);
                    }
                } else {
                    effectInfo.setEffectDate(effectivedate);
                }
            }
        }
        // The activity tasks run before the batch update, and they run even if that update then
        // returns a failure.
        activityBillApplicationService.batchThroughTaskForPosition(objects);
        //更新单据
        BizResult bizResult = dispBatchDomainService.updateDispBatchByOAApi(id, dispbatchnumber, dispbatchtitle, dispbatchorg, effectivedate, extParams,effectivedates,probtionperiods);
        // The main-view data is refreshed only when the domain update succeeded.
        if(bizResult.getSuccess()){
            List<DynamicObject> dispBatchApprems=dispBatchQueryService.queryMainViewInfoFromDispBatchApprem(waitdispCollect);
            dispMainInfoViewApplicationService.updateWaitDispAndAppremByAppremEntity4Oa(dispBatchApprems);
        }


        // Each generated entry is passed to updateByAppRemReg as its key and its name map. The
        // person list is then built from the same id list and saved. Neither step depends on
        // bizResult.
        Map<Long, Map<String, String>> nameMaps = appRemRegService.generatePositionName(appremregids, true);
        nameMaps.forEach(appRemRecService::updateByAppRemReg);
        /** 调用接口保存或更新任免记录*/
         List<Person> personList = appointEditorService.genPersonList(appremregids);
        appEdiRecordApplication.saveOrUpdateAppEdiRecord(personList);

        return bizResult;


    }


    /**
     * Resets a batch after a failed OA sync. The id must be non-empty, numeric and point to an
     * existing batch. If any returned batch already has oabillstatus "D", the call is refused and
     * nothing is changed.
     */
    public BizResult updateErrorStatus4OAApi(String id) {
        if (StringUtils.isEmpty(id)) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id is empty");
        }
        DynamicObject[] objs = null;
        try {
            objs = dispBatchDomainService.queryDispBatchByIds4OA(Collections.singletonList(Long.valueOf(id)));
        } catch (Exception exception) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "id is invalid");
        }
        if (objs == null||objs.length==0) {
            return new BizResult(Boolean.FALSE, "SOEBSOI_001", "data is invalid");
        }
        // Every batch is checked before any is changed, so a single "D" batch stops the whole
        // reset.
        for (DynamicObject obj : objs) {
            String status = obj.getString("oabillstatus");
            if (HRStringUtils.equals(status, "D")) {
                return new BizResult(Boolean.FALSE, "SOEBSOI_003", "oabillstatus is already sync sucessed!");
            }
        }

        // The changes are made in memory here and only stored by dispBatchDomainService.update
        // below.
        Arrays.stream(objs).forEach(obj-> {
            obj.set("oabillstatus", "A");
            obj.set("dispbillstatus", "A");
        });

        List<Long> collect = Lists.newArrayListWithCapacity(16);
        for (DynamicObject obj : objs) {
            DynamicObjectCollection dispbatchapprem = obj.getDynamicObjectCollection("dispbatchapprem");
            collect= dispbatchapprem.stream().map(coll -> coll.getLong("waitdisp")).collect(Collectors.toList());
        }
        // The batch is saved before the wait-dispatch statuses are set, and the two calls are
        // separate.
        dispBatchDomainService.update(objs);
        waitDispDomainService.updateDispStatusByIds4OA(collect, "A");
        return new BizResult(Boolean.TRUE, "update success", "update success");
    }

    public void save(DynamicObject obj) {

        waitDispDomainService.save(obj);
    }


    /**
     * Returns one entity per input id, in input order, and repeats it for duplicate ids. The date,
     * batch number and position names come from the first matching effect-date row. The suspension
     * record comes from the first matching suspension row. When a row has no match, its fields
     * stay null.
     */
    public List<DispSuSpendEntity> getEffectDateAndDispSuSpendInfoByAppremIds(List<Long> appremIds) {

        List<DispSuSpendEntity> result=Lists.newArrayListWithCapacity(appremIds.size());
        DynamicObject[] allFileds = dispSuSpendQueryService.queryAllFiled(appremIds);
        DynamicObjectCollection effectDates = dispBatchQueryService.queryActuallyEffectDateByAppremId4Apprem(appremIds);
        for(Long appremId:appremIds){
               // getLong returns a primitive long, so appremId is unboxed and compared by value; a
               // null id in the list throws NullPointerException.
               Optional<DynamicObject> first = effectDates.stream().filter(effectDate -> effectDate.getLong("dispbatchapprem.appremid") == appremId)
                       .findFirst();
                Date date=null;
                if(first.isPresent()){
                    date = first.get().getDate("dispbatchapprem.actuallyeffectdate");
                    LOG.info("date is -> {}", date);
                }
                String dispBatchNumber=null;
                if(first.isPresent()){
                    dispBatchNumber = first.get().getString("dispbatchnumber");
                }
                String aPositionName=null;
                if(first.isPresent()){
                    aPositionName = first.get().getString("dispbatchapprem.apositionname");
                }
                String rPositionName=null;
                if(first.isPresent()){
                    rPositionName = first.get().getString("dispbatchapprem.rpositionname");
                }
              Optional<DynamicObject> second = Arrays.stream(allFileds).filter(filed -> filed.getLong("apprem") == appremId).findFirst();
              DynamicObject obj=null;
              if(second.isPresent()){
                  obj = second.get();
              }
            result.add(new DispSuSpendEntity(appremId, date, obj,dispBatchNumber,aPositionName,rPositionName));
        }
        return result;
    }

    public void update(DynamicObject[] objs) {
        dispBatchDomainService.update(objs);
    }

    public void updateBaseInfo(Long dispBatchId, String dispBatchNumber, Date dispDate) {
        dispBatchDomainService.updateBaseInfo(dispBatchId,dispBatchNumber,dispDate);
    }

    public DynamicObject getDyObjByBillNo(String billNo) {
        return dispBatchDomainService.getDyObjByBillNo(billNo);
    }

    /**
     * Builds one map per entry row whose probtionperiod is non-null and skips all other rows. Keys
     * are renamed, for example probtionperiod to probationmonth, actuallyeffectdate to
     * effectivedate and adminorg to department. Reference fields are reduced to their ids by
     * getValue.
     */
    public List<Map<String, Object>> generateDispAppremMap4CadreInfoMan(List<DynamicObject> batchAppremNew,Long orgId) {
        List<Map<String, Object>> result=Lists.newArrayListWithCapacity(10);
        for (DynamicObject batchApprem : batchAppremNew) {
            Map<String, Object> map= Maps.newHashMapWithExpectedSize(4);
            if (batchApprem.containsProperty("probtionperiod")&&!Objects.isNull(batchApprem.get("probtionperiod"))) {
                // The (int) cast needs the stored value to be an Integer, which getValue returns
                // unchanged; any other type throws ClassCastException.
                int probtionperiod = (int) getValue(batchApprem,"probtionperiod");
                map.put("probationmonth",probtionperiod);
                Date actuallyEffectDate = (Date) getValue(batchApprem,"actuallyeffectdate");
                map.put("effectivedate",actuallyEffectDate);

                String isMainpost = (String) getValue(batchApprem,"ismainpost");
                map.put("ismainpost",isMainpost);


                // These Long casts rely on getValue turning a reference object into its id; a raw
                // value of another type would throw ClassCastException.
                Long posType = (Long) getValue(batchApprem,"postype");
                map.put("postype",posType);

                Long cadRecategory = (Long) getValue(batchApprem,"cadrecategory");
                map.put("cadrecategory",cadRecategory);

                Long job = (Long) getValue(batchApprem, "job");
                map.put("job", job);

                Long position = (Long) getValue(batchApprem, "position");
                map.put("position", position);

                String postpattern = (String) getValue(batchApprem, "postpattern");
                map.put("postpattern", postpattern);

                Long adminOrg = (Long) getValue(batchApprem, "adminorg");
                map.put("department", adminOrg);

                Long company = (Long) getValue(batchApprem, "company");
                map.put("company", company);

                // The appremper reference must be set on every row kept here, or getDynamicObject
                // returns null and this line throws.
                Long employeeId=batchApprem.getDynamicObject("appremper").getLong("employee.id");
                map.put("empperson",employeeId);

                // Every map gets the same orgId, which isNewDate4CadreInfoMan takes from the
                // batch's org.
                map.put("org",orgId);

                result.add(map);
            }
        }
        return result;
    }

    /**
     * Returns null for a missing or null property, and the id for a DynamicObject value. For any
     * other value it returns the object itself; the Integer, String, Date and Boolean branches
     * return the same thing as the final else.
     */
    private Object getValue(DynamicObject batchApprem,String paramName) {
        if(!batchApprem.containsProperty(paramName)){
            return null;
        }
        Object o = batchApprem.get(paramName);
        if (!Objects.isNull(o)) {
            if(o instanceof Integer){
                return (Integer) o;
            }else if(o instanceof String){
                return (String) o;
            }else if(o instanceof Date){
                return (Date) o;
            }else if(o instanceof Boolean){
                return (Boolean) o;
            }else if(o instanceof DynamicObject){
                return ((DynamicObject) o).getLong("id");
            }else{
                return o;
            }
        } else {
            return null;
        }
    }

    /**
     * Finds the wait-dispatch record for appremId and loads its batch. It keeps that batch's rows
     * for the same appremper that have a probation period, and on a callback it can replace their
     * effective dates. It returns their post maps grouped by employee, each group tagged with org
     * and the batch bill number.
     */
    public List<Map<String, Object>> isNewDate4CadreInfoMan(Long appremId, Boolean isCallBack) {
        LOG.info("isNewDate4CadreInfoMan1 appremId{},isCallBack{}", appremId, isCallBack);
        // The query result is used without a null check, so an appremId with no wait-dispatch
        // record throws at the next line.
        DynamicObject waitDispIdObj = waitDispQueryService.queryByAppRemId(appremId);
        long dispBatchId = waitDispIdObj.getLong("dispbatchid");
        long appremperId = waitDispIdObj.getDynamicObject("appremper").getLong("id");

        LOG.info("isNewDate4CadreInfoMan2 dispBatchId{},appremperId{}", dispBatchId, appremperId);
        DynamicObject dispBatch = dispBatchQueryService.queryDispBatchById(dispBatchId);
        long orgId = dispBatch.getDynamicObject("org").getLong("id");
        String billNo = dispBatch.getString("billno");

        LOG.info("isNewDate4CadreInfoMan3 orgId{},billNo{}", orgId, billNo);

        DynamicObjectCollection dispBatchApprem = dispBatch.getDynamicObjectCollection("dispbatchapprem");
        // Keeps every row of the same person in this batch, not just the row for appremId, as long
        // as the row has a probation period.
        List<DynamicObject> collect=dispBatchApprem.stream().filter(batchApprem->batchApprem.containsProperty("probtionperiod")  &&!Objects.isNull(batchApprem.get("probtionperiod")))
                .filter(batchApprem->batchApprem.getDynamicObject("appremper").getLong("id")==appremperId).collect(Collectors.toList());


        LOG.info("isNewDate4CadreInfoMan4 collect size", collect.isEmpty() ? 0 : collect.size());


        List<Long> appremIds = collect.stream().map(c -> c.getLong("appremid")).collect(Collectors.toList());


        LOG.info("isNewDate4CadreInfoMan5 appremIds size", appremIds.isEmpty() ? 0 : appremIds.size());

        // isCallBack is a Boolean and is unboxed here, so a null throws NullPointerException.
        if(isCallBack){
            List<Map<Long,Date>> dates4Disp=appRemCollRepository.queryEffectDateByAppRemIds(appremIds);
            LOG.info("isNewDate4CadreInfoMan6 dates4Disp size", dates4Disp.isEmpty() ? 0 : dates4Disp.size());

            // A row's actuallyeffectdate is replaced when any map has a non-null date for its
            // appremid that differs; if several maps match, the last one wins. Only the in-memory
            // rows change, and the changed values go into the maps built next.
            for(DynamicObject object:collect){
                long dispAppremId = object.getLong("appremid");
                Date dispEffectDate = object.getDate("actuallyeffectdate");
                for(Map<Long,Date> dateMap:dates4Disp){
                    Date effectDate = dateMap.get(dispAppremId);
                    if(!Objects.isNull(effectDate)){
                         // actuallyeffectdate must be non-null on the row, or compareTo throws
                         // NullPointerException.
                         if(dispEffectDate.compareTo(effectDate)!=0){
                             object.set("actuallyeffectdate",effectDate);
                         }
                    }


                }
            }

        }



        List<Map<String, Object>> maps = generateDispAppremMap4CadreInfoMan(collect, orgId);

        List<Map<String, Object>> result=Lists.newArrayListWithCapacity(10);
        Set<Object> sets=Sets.newHashSetWithExpectedSize(16);
        // The first map for an employee creates a result entry with empperson, org, dispbillno and
        // a new officeInfos list, and later maps for that employee are added to that list.
        // Example: rows for employee 7 at posts P1 and P2 and employee 9 at P3 give two entries,
        // and employee 7's entry holds two officeInfos.
        for(Map<String, Object> map : maps){
            Object empperson = map.get("empperson");
            Object org = map.get("org");
             if(sets.contains(empperson)){
                 // sets only records which employees have been seen; the matching entry is found
                 // by a linear search of result.
                 Optional<Map<String, Object>> optional = result.stream().filter(m -> Objects.equals(m.get("empperson"), empperson)).findFirst();
                 if(optional.isPresent()){
                     Map<String, Object> objectMap = optional.get();
                     List<Map<String,Object>> officeInfos= (List<Map<String,Object>>)objectMap.get("officeInfos");
                     officeInfos.add(map);
                     objectMap.put("officeInfos",officeInfos);
                 }
             }else{
                 sets.add(empperson);

                 Map<String,Object> resultMap = Maps.newHashMapWithExpectedSize(maps.size());
                 resultMap.put("empperson",empperson);
                 resultMap.put("org",org);
                 resultMap.put("dispbillno",billNo);

                 List<Map<String, Object>> list = Lists.newArrayListWithCapacity(10);
                 list.add(map);
                 resultMap.put("officeInfos",list);
                 result.add(resultMap);
             }
        }

        LOG.info("isNewDate4CadreInfoMan8 result {}", result.isEmpty() ? 0 : result.size());

        return result;
    }


    /**
     * Joins the appremper names with commas. A name that occurs more than once gets the row's
     * number in parentheses, when that number is non-null. Example: rows X/001, X/002 and Y/003
     * give "X(001),X(002),Y". A null or empty collection returns an empty string.
     */
    public String getJoinPersonNames(DynamicObjectCollection entryEntity) {
        if (CollectionUtils.isEmpty(entryEntity)) {
            return "";
        }

        // 统计每个员工姓名出现的次数
        Map<String, Long> nameCount = entryEntity.stream()
                .collect(Collectors.groupingBy(
                        obj -> obj.getString("appremper.name"),
                        Collectors.counting()));

        // 根据统计结果拼接员工姓名
        return entryEntity.stream()
                .map(obj -> {
                    // Every row needs a non-null appremper.name, because the groupingBy above
                    // rejects null keys with NullPointerException.
                    String name = obj.getString("appremper.name");
                    // 如果姓名出现次数大于1，则拼接员工工号
                    if (nameCount.get(name) > 1 && obj.getString("appremper.number") != null) {
                        return name + "(" + obj.getString("appremper.number") + ")";
                    }
                    return name;
                })
                .collect(Collectors.joining(","));
    }
}
