/*
 * Reads and rewrites records of the soecadm_waitdisp entity through one shared static helper, and
 * every method follows the same three steps: query the needed fields by record id, appremregid or
 * dispbatchid, set new values on the loaded objects in memory, then write the whole array back.
 * Nothing is kept between calls, so each method stands alone and the methods may be called in any
 * order. Only rows matched by the filter are changed; a listed id that matches no row simply
 * yields no object to update.
 */
package kd.sihc.soecadm.business.domain.disp.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.common.dto.disp.TransDispBatchData2WaitDispDto;

/**
 * @Description 待办调派 领域服务层
 */
public class WaitDispDomainService {
    /**
     * Static, so it is shared by every instance; it is bound to soecadm_waitdisp, so every query
     * and write in this class targets that entity only.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_waitdisp");
    public void updateDispStatusByIds(List<Long> waitDispIds, String status){
        // Only id and activitystatus are loaded, and the new status is set on every matched row
        // whatever its current value.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus", new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void updateDispStatusByIds4OA(List<Long> waitDispIds, String status){
        // The extra condition limits the change to rows whose activitystatus is currently "9"; a
        // listed id whose row holds any other status is loaded nowhere and stays as it is.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus",
                new QFilter("id", "in", waitDispIds)
                        .and("activitystatus", "=", "9")
                        .toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * 修改调派待办状态和实际生效日期
     */
    public void updateDispStatusAndEffectDateByIds(List<Long> waitDispIds, String status, Map<Long, Date> map){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus,actuallyeffectdate", new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> {
            obj.set("activitystatus", status);
            // The map may cover only some of the ids: every matched row gets the new status, but
            // actuallyeffectdate is overwritten only for ids present as keys, e.g. ids {1,2} with
            // map {1: d} set the status on both rows and the date on row 1 only.
            if(map.containsKey(obj.getLong("id"))){
                obj.set("actuallyeffectdate", map.get(obj.getLong("id")));
            }
        });
        hrBaseServiceHelper.updateDatas(objects);
    }
    public void updateDispStatusByIds4Discard(List<Long> waitDispIds, String status){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus", new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void stopWaitDisp(List<Long> appremregids, Date modifyTime, Long terminator) {

        // The two status tests are built as their own filter and then and-ed with the appremregid
        // test, giving appremregid in list AND (status "0" OR status "9"); rows in any other
        // status are not touched.
        QFilter qFilter = new QFilter("activitystatus","=","0").or("activitystatus","=","9");
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus,modifier,modifytime", new QFilter("appremregid", "in", appremregids)
                .and(qFilter).toArray());
        Arrays.stream(objects).forEach(obj -> {
            // Each matched row is set to status "2" and stamped with the modifier and time passed
            // in by the caller, not with the current user or clock.
            obj.set("activitystatus", "2");
            obj.set("modifier", terminator);
            obj.set("modifytime", modifyTime);
        });
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void updateDispStatusByDispBatchIds(List<Long> dispBatchIds, String status){
        // Matches on dispbatchid rather than on the record id, so every row belonging to any
        // listed batch gets the new status.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus", new QFilter("dispbatchid", "in", dispBatchIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void updateDispBatchInfoByTransDto(List<TransDispBatchData2WaitDispDto> transDispBatchData2WaitDispDtos){
        // The id filter is built from the waitDispId of each DTO, so only rows referenced by some
        // DTO are loaded.
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus,dispbatchid,dispbatchnumber,actuallyeffectdate,probtionperiod", new QFilter("id", "in",
                transDispBatchData2WaitDispDtos.stream().map(TransDispBatchData2WaitDispDto::getWaitDispId).toArray()
                ).toArray());
        Arrays.stream(objects).forEach(obj -> {
            long id = obj.getLong("id");
            // Linear search of the DTO list for each loaded row; if several DTOs carry the same
            // waitDispId, the first one in list order is used and the rest are ignored.
            Optional<TransDispBatchData2WaitDispDto> first = transDispBatchData2WaitDispDtos.stream().filter(data -> data.getWaitDispId().longValue() == id).findFirst();
            if (first.isPresent()){
                TransDispBatchData2WaitDispDto transDispBatchData2WaitDispDto = first.get();
                obj.set("activitystatus", transDispBatchData2WaitDispDto.getActivitystatus());
                obj.set("dispbatchid", transDispBatchData2WaitDispDto.getDispBatchId());
                obj.set("dispbatchnumber", transDispBatchData2WaitDispDto.getDispBatchNumber());
                obj.set("actuallyeffectdate", transDispBatchData2WaitDispDto.getActuallyeffectdate());
                // A probation period of 0 is written as null, so zero is stored as an empty value
                // instead of the number 0.
                obj.set("probtionperiod", transDispBatchData2WaitDispDto.getProbtionperiod()==0?(Integer)null:transDispBatchData2WaitDispDto.getProbtionperiod());

            }
        });
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void updateDispBatchInfoByIds(List<Long> waitDispIds, Long dispBatchId, String dispBatchNumber, String status){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus,dispbatchid,dispbatchnumber,actuallyeffectdate,probtionperiod", new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> {
            obj.set("activitystatus", status);
            obj.set("dispbatchid", dispBatchId);
            obj.set("dispbatchnumber", dispBatchNumber);
            // Attaching rows to a batch also clears actuallyeffectdate and probtionperiod, so
            // earlier values are dropped; they can be set again later through updateDispatchData.
            obj.set("actuallyeffectdate",null);
            obj.set("probtionperiod",null);
        });
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void updateDispBatchStatusByIds(List<Long> waitDispIds, String status){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus", new QFilter("id", "in", waitDispIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void updateDispBatchStatusByDispBatchIds(List<Long> dispbatchIds, String status){
        DynamicObject[] objects = hrBaseServiceHelper.query("id,activitystatus", new QFilter("dispbatchid", "in", dispbatchIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("activitystatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    public DynamicObject[] queryByAppRemRegIds(List<Long> appRemRegIds) {
        // Only id, appremid and appremregid are selected, so no other field is loaded on the
        // returned objects.
        return hrBaseServiceHelper.query("id,appremid,appremregid",new QFilter("appremregid","in",appRemRegIds).toArray());
    }

    /**
     * @Description  更新调派实际生效日期，计划生效日期，试用期
     */
    public void updateDispatchData(Map<Long,Date> waitDispatchEffDateMap, Map<Long,Date> waitDispatchActDateMap, Map<Long, Integer> waitDispatchProbtionMap){
        // Rows are chosen by the keys of the plan-date map alone; an id found only in the
        // actual-date or probation map is not loaded and so not changed.
        DynamicObject[] updateDateObjs = hrBaseServiceHelper.query("id,planeffectdate,actuallyeffectdate,probtionperiod", new QFilter[]{new QFilter("id", "in", waitDispatchEffDateMap.keySet())});
        for (DynamicObject waitDispatch : updateDateObjs) {
            long waitDispatchId = waitDispatch.getLong("id");
            if(waitDispatchEffDateMap.containsKey(waitDispatchId)){
                waitDispatch.set("planeffectdate",waitDispatchEffDateMap.get(waitDispatchId));
            }
            if(waitDispatchActDateMap.containsKey(waitDispatchId)) {
                waitDispatch.set("actuallyeffectdate",waitDispatchActDateMap.get(waitDispatchId));
            }
            // A probation of 0 is skipped, keeping the stored value; e.g. with plan-date keys
            // {1,2}, actual dates {1: d} and probations {1: 0, 2: 6}, row 1 gets both dates and
            // keeps its probation, while row 2 gets its plan date and probation 6.
            if(waitDispatchProbtionMap.containsKey(waitDispatchId) && waitDispatchProbtionMap.get(waitDispatchId) != 0) {
                waitDispatch.set("probtionperiod",waitDispatchProbtionMap.get(waitDispatchId));
            }
        }
        hrBaseServiceHelper.update(updateDateObjs);
    }

    /**
     * @Description  更新调派实际生效日期，试用期
     */
    public void updateDispatchData(Map<Long,Date> waitDispatchActDateMap, Map<Long, Integer> waitDispatchProbtionMap){
        // Here the actual-date map's keys decide which rows are loaded, and planeffectdate is
        // selected but never changed.
        DynamicObject[] updateDateObjs = hrBaseServiceHelper.query("id,planeffectdate,actuallyeffectdate,probtionperiod", new QFilter[]{new QFilter("id", "in", waitDispatchActDateMap.keySet())});
        for (DynamicObject waitDispatch : updateDateObjs) {
            long waitDispatchId = waitDispatch.getLong("id");
            if(waitDispatchActDateMap.containsKey(waitDispatchId)) {
                waitDispatch.set("actuallyeffectdate",waitDispatchActDateMap.get(waitDispatchId));
            }
            // Unlike the three-map overload, a probation of 0 is written as given rather than
            // skipped.
            if(waitDispatchProbtionMap.containsKey(waitDispatchId)) {
                waitDispatch.set("probtionperiod",waitDispatchProbtionMap.get(waitDispatchId));
            }
        }
        hrBaseServiceHelper.update(updateDateObjs);
    }

    public void save(DynamicObject obj) {
        // Saves the object as the caller built it, with none of the field handling done by the
        // update methods above.
        hrBaseServiceHelper.saveOne(obj);
    }

    public void updateDatas(DynamicObject[] objs) {
        hrBaseServiceHelper.updateDatas(objs);
    }
}
