/*
 * Reads and rewrites dispatch batches (soecadm_dispbatch) through one shared helper bound to that
 * entity. A batch carries its own bill status (billstatus), the dispatch status (dispbillstatus)
 * and the OA sync status (oabillstatus); its dispbatchapprem rows name the wait-dispatch record
 * (waitdisp), registration (appremregid), effective date and probation of each person.
 * The OA write-back stores the dispatch number, title, issuing organisation and effective date
 * sent by OA, gives every row its effective date and probation (also written to the wait-dispatch
 * records) and marks the batch as synced: oabillstatus and dispbillstatus "D", the value the OA
 * checks treat as already synced, as "A" is the value a failed sync is reset to. Stopping a batch
 * sets dispbillstatus "E" and records the termination explanation, date and terminator.
 */
package kd.sihc.soecadm.business.domain.disp.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.entity.BizResult;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 发文批次 领域服务层
 */
public class DispBatchDomainService {

    /**
     * Static and bound to soecadm_dispbatch, so every query and write in this class targets that
     * entity only.
     */
    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soecadm_dispbatch");

    /**
     * 发文单状态：已终止
     */
    private static final String DISP_BILL_STATUS_STOP = "E";

    /**
     * OA同步成功
     */
    private static final String OA_SYNC_SUCCESS = "D";

    private final WaitDispDomainService waitDispDomainService = ServiceFactory.getService(WaitDispDomainService.class);

    /**
     * 终止发文单
     */
    public void stopDispBill(List<Long> dispBatchIds, String terminationExplain, Date terminationDate, Long terminator) {
        DynamicObject[] objects = hrBaseServiceHelper.query("id,dispbillstatus,terminationexplain,terminationdate,terminator,modifier,modifytime",
                new QFilter("id", "in", dispBatchIds).toArray());
        Arrays.stream(objects).forEach(obj -> {
            obj.set("dispbillstatus", DISP_BILL_STATUS_STOP);
            obj.set("terminationexplain", terminationExplain);
            obj.set("terminationdate", terminationDate);
            obj.set("terminator", terminator);
            // Stamped with the terminator and termination date passed in, as the wait-dispatch
            // records of the same registrations are.
            obj.set("modifier", terminator);
            obj.set("modifytime", terminationDate);
        });
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * 获取批次中其他任免登记的待发文id
     */
    public List<Long> getRelatedWaitDispId(List<Long> dispBatchIds, List<Long> appremregIds) {
        DynamicObject[] objects = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter("id", "in", dispBatchIds).toArray());
        // Rows of the given registrations are skipped, so only the other people of these batches
        // are returned, each wait-dispatch id once.
        return Arrays.stream(objects)
                .flatMap(obj -> obj.getDynamicObjectCollection("dispbatchapprem").stream())
                .filter(apprem -> !appremregIds.contains(apprem.getLong("appremregid")))
                .map(apprem -> apprem.getLong("waitdisp"))
                .filter(waitDispId -> 0L != waitDispId)
                .distinct()
                .collect(Collectors.toList());
    }

    public void updateDispBatchStatus(List<Long> dispBatchIds, String status) {
        DynamicObject[] objects = hrBaseServiceHelper.query("id,billstatus", new QFilter("id", "in", dispBatchIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("billstatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    public void updateDispBillStatus(List<Long> dispBatchIds, String status) {
        DynamicObject[] objects = hrBaseServiceHelper.query("id,dispbillstatus", new QFilter("id", "in", dispBatchIds).toArray());
        Arrays.stream(objects).forEach(obj -> obj.set("dispbillstatus", status));
        hrBaseServiceHelper.updateDatas(objects);
    }

    /**
     * Whole batches with their rows, as the OA write-back and its reset read and save them.
     */
    public DynamicObject[] queryDispBatchByIds4OA(List<Long> dispBatchIds) {
        return hrBaseServiceHelper.loadDynamicObjectArray(new QFilter("id", "in", dispBatchIds).toArray());
    }

    /**
     * OA回写发文单
     */
    public BizResult<String> updateDispBatchByOAApi(String id, String dispbatchnumber, String dispbatchtitle, String dispbatchorg, Date effectivedate,
                                                    Map<String, Object> extParams, List<Map<String, Object>> effectivedates,
                                                    List<Map<String, String>> probtionperiods) {
        DynamicObject dispBatch = hrBaseServiceHelper.loadDynamicObject(new QFilter("id", "=", Long.valueOf(id)).toArray());
        if (Objects.isNull(dispBatch)) {
            return new BizResult<>(Boolean.FALSE, "SOEBSOI_001", "data is invalid");
        }
        dispBatch.set("dispbatchnumber", dispbatchnumber);
        dispBatch.set("dispbatchtitle", dispbatchtitle);
        dispBatch.set("dispbatchorg", dispbatchorg);
        dispBatch.set("effectivedate", effectivedate);
        // Extra values are taken only for fields the batch has.
        if (Objects.nonNull(extParams)) {
            extParams.forEach((key, value) -> {
                if (dispBatch.containsProperty(key)) {
                    dispBatch.set(key, value);
                }
            });
        }
        Map<Long, Date> actDateMap = new HashMap<>(16);
        Map<Long, Integer> probtionMap = new HashMap<>(16);
        dispBatch.getDynamicObjectCollection("dispbatchapprem").forEach(apprem -> {
            long waitDispId = apprem.getLong("waitdisp");
            // A row keeps its stored date when neither its own date nor the batch date is given.
            Date effectDate = getEffectDate(effectivedates, waitDispId, effectivedate);
            if (Objects.nonNull(effectDate)) {
                apprem.set("actuallyeffectdate", effectDate);
            }
            actDateMap.put(waitDispId, apprem.getDate("actuallyeffectdate"));
            String probtionperiod = getProbtionperiod(probtionperiods, waitDispId);
            if (StringUtils.isNotBlank(probtionperiod)) {
                Integer probtion = Integer.valueOf(probtionperiod.trim());
                apprem.set("probtionperiod", probtion);
                probtionMap.put(waitDispId, probtion);
            }
        });
        dispBatch.set("oabillstatus", OA_SYNC_SUCCESS);
        dispBatch.set("dispbillstatus", OA_SYNC_SUCCESS);
        hrBaseServiceHelper.update(new DynamicObject[]{dispBatch});
        // The wait-dispatch records hold the same dates and probations as the batch rows.
        if (!actDateMap.isEmpty()) {
            waitDispDomainService.updateDispatchData(actDateMap, probtionMap);
        }
        return new BizResult<>(Boolean.TRUE, "update success", "update success");
    }

    /**
     * The first map holding the wait-dispatch id (as text) gives the date, either a date or text
     * starting with yyyy-MM-dd; otherwise, or when the text cannot be read, the batch date is used.
     */
    private Date getEffectDate(List<Map<String, Object>> effectivedates, long waitDispId, Date effectivedate) {
        if (CollectionUtils.isEmpty(effectivedates)) {
            return effectivedate;
        }
        String key = String.valueOf(waitDispId);
        Optional<Map<String, Object>> first = effectivedates.stream()
                .filter(dateMap -> Objects.nonNull(dateMap) && Objects.nonNull(dateMap.get(key)))
                .findFirst();
        if (!first.isPresent()) {
            return effectivedate;
        }
        Object dateObj = first.get().get(key);
        if (dateObj instanceof Date) {
            return (Date) dateObj;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(dateObj.toString());
        } catch (ParseException exception) {
            return effectivedate;
        }
    }

    private String getProbtionperiod(List<Map<String, String>> probtionperiods, long waitDispId) {
        if (CollectionUtils.isEmpty(probtionperiods)) {
            return null;
        }
        String key = String.valueOf(waitDispId);
        return probtionperiods.stream()
                .filter(Objects::nonNull)
                .map(probtionMap -> probtionMap.get(key))
                .filter(StringUtils::isNotBlank)
                .findFirst().orElse(null);
    }

    public void update(DynamicObject[] objs) {
        hrBaseServiceHelper.update(objs);
    }

    /**
     * 更新发文号、发文日期
     */
    public void updateBaseInfo(Long dispBatchId, String dispBatchNumber, Date dispDate) {
        DynamicObject[] objects = hrBaseServiceHelper.query("id,dispbatchnumber,dispdate", new QFilter("id", "=", dispBatchId).toArray());
        Arrays.stream(objects).forEach(obj -> {
            obj.set("dispbatchnumber", dispBatchNumber);
            obj.set("dispdate", dispDate);
        });
        hrBaseServiceHelper.updateDatas(objects);
    }

    public DynamicObject getDyObjByBillNo(String billNo) {
        return hrBaseServiceHelper.loadDynamicObject(new QFilter("billno", "=", billNo).toArray());
    }
}
