/*
 * Holds the application-layer entry points for waiting-dispatch (任免待发文) records. Most methods pass
 * their arguments straight to WaitDispDomainService. Only updateDatas and the DTO overload of
 * updateDispBatchInfoByIds return early on empty input. updateWaitDispatchDate builds per-record
 * date and probation maps from a batch's entries before delegating.
 */
package kd.sihc.soecadm.business.application.service.disp;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soecadm.business.domain.disp.service.WaitDispDomainService;
import kd.sihc.soecadm.business.servicehelper.ServiceFactory;
import kd.sihc.soecadm.common.dto.disp.TransDispBatchData2WaitDispDto;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description: 任免待发文application服务类
 */
public class WaitDispApplicationService {

    private final WaitDispDomainService waitDispDomainService =
        ServiceFactory.getService(WaitDispDomainService.class);

    /**
     * 根据ids更新发文状态
     *
     * @param waitDispIds 任免待发文ids
     * @param status      待更新的发文状态
     */
    public void updateDispStatusByIds(List<Long> waitDispIds, String status) {
        waitDispDomainService.updateDispStatusByIds(waitDispIds, status);
    }

    /**
     * 根据发文批量处理发送方式更新发文状态
     *
     * @param dispBatchIds 发文批量处理发送方式ids
     * @param status       待更新的发文状态
     */
    public void updateDispStatusByDispBatchIds(List<Long> dispBatchIds, String status) {
        waitDispDomainService.updateDispStatusByDispBatchIds(dispBatchIds, status);
    }

    public void updateDispStatusByIds4Discard(List<Long> waitDispatchIds, String status) {
        waitDispDomainService.updateDispStatusByIds4Discard(waitDispatchIds, status);
    }

    /**
     * 根据ids更新发文批量处理信息
     *
     * @param waitDispIds 任免待发文ids
     * @param status      待更新的发文状态
     */
    public void updateDispBatchInfoByIds(List<Long> waitDispIds, Long dispBatchId, String dispBatchNumber, String status) {
        // The same batch id, batch number and status are applied to every id in the list.
        waitDispDomainService.updateDispBatchInfoByIds(waitDispIds, dispBatchId, dispBatchNumber, status);
    }

    /**
     * 根据ids更新发文批量处理信息 dto
     *
     * @param transDispBatchData2WaitDispDtos dto参数包
     */
    public void updateDispBatchInfoByIds(List<TransDispBatchData2WaitDispDto> transDispBatchData2WaitDispDtos) {
        // An empty list returns without a domain call; a null list would throw on isEmpty.
        if (transDispBatchData2WaitDispDtos.isEmpty()) {
            return;
        }
        waitDispDomainService.updateDispBatchInfoByTransDto(transDispBatchData2WaitDispDtos);
    }

    /**
     * 根据ids更新发文批量处理状态
     *
     * @param waitDispIds 任免待发文ids
     * @param status      待更新的发文批量处理状态
     */
    public void updateDispBatchStatusByIds(List<Long> waitDispIds, String status) {
        waitDispDomainService.updateDispBatchStatusByIds(waitDispIds, status);
    }

    /**
     * 根据发文批量处理主表id更新发文批量处理状态
     *
     * @param dispbatchIds 发文批量处理主表ids
     * @param status       待更新的发文批量处理状态
     */
    public void updateDispBatchStatusByDispBatchIds(List<Long> dispbatchIds, String status) {
        waitDispDomainService.updateDispBatchStatusByDispBatchIds(dispbatchIds, status);
    }

    /**
     * 根据ids更新拟发文的预计生效日期、实际生效日期和试用期
     *
     * @param waitDispatchEffDateMap  key 待发文ID value 预计生效日期
     * @param waitDispatchActDateMap  key 待发文ID value 实际生效日期
     * @param waitDispatchProbtionMap key 待发文ID value 试用期
     */
    public void updateDispatchData(Map<Long, Date> waitDispatchEffDateMap, Map<Long, Date> waitDispatchActDateMap,
                                   Map<Long, Integer> waitDispatchProbtionMap) {
        // Takes three maps keyed by waiting-dispatch id; the two-map overload below leaves out the
        // expected-effective-date map.
        waitDispDomainService.updateDispatchData(waitDispatchEffDateMap, waitDispatchActDateMap, waitDispatchProbtionMap);
    }

    /**
     * 根据ids更新拟发文的实际生效日期和试用期
     *
     * @param waitDispatchActDateMap  key 待发文ID value 实际生效日期
     * @param waitDispatchProbtionMap key 待发文ID value 试用期
     */
    public void updateDispatchData(Map<Long, Date>
                                       waitDispatchActDateMap, Map<Long, Integer> waitDispatchProbtionMap) {
        waitDispDomainService.updateDispatchData(waitDispatchActDateMap, waitDispatchProbtionMap);
    }

    /**
     * 根据待发文数据更新
     *
     * @param objs 待发文数据
     */
    public void updateDatas(DynamicObject[] objs) {
        // The commons-lang isEmpty returns true for both null and zero-length arrays, so neither
        // reaches the domain service.
        if (ArrayUtils.isEmpty(objs)) {
            return;
        }
        waitDispDomainService.updateDatas(objs);
    }

    /**
     * 根据发文批量处理分录更新待发文的实际生效日期和试用期
     *
     * @param dataEntity 含发文批量处理分录的业务对象
     */
    public void updateWaitDispatchDate(DynamicObject dataEntity) {
        // Every entry is mapped, even those with a null actual date. If two entries share a
        // waitdisp id, the later one wins: entries (10, d1) and (10, d2) give {10: d2}.
        Map<Long, Date> waitDispatchActDateMap = dataEntity.getDynamicObjectCollection("dispbatchapprem").stream()
            .collect(HashMap::new, (map, obj) -> {
                map.put(obj.getLong("waitdisp"), obj.getDate("actuallyeffectdate"));
            }, HashMap::putAll);
        // Entries with a null probation period are skipped, so their ids are left out of this map.
        // For example, entries (10, 6) and (11, null) give {10: 6}.
        Map<Long, Integer> waitDispatchProbtionMap = dataEntity.getDynamicObjectCollection("dispbatchapprem").stream()
            .filter(entry -> !Objects.isNull(entry.get("probtionperiod")))
            .collect(HashMap::new, (map, obj) -> {
                map.put(obj.getLong("waitdisp"), obj.getInt("probtionperiod"));
            }, HashMap::putAll);
        // Calls the two-map overload, so no expected effective date is passed.
        updateDispatchData(waitDispatchActDateMap, waitDispatchProbtionMap);
    }
}
