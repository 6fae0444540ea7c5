/*
 * Read-only queries on the dispatch batches (soecadm_dispbatch). A batch holds one row per
 * arranged appointment/removal record in its entry dispbatchapprem (waitdisp, appremid,
 * appremregid, appremper, the post fields, actuallyeffectdate, probtionperiod and the position
 * names). Row-level queries return flat rows, one per matching entry row, whose entry fields are
 * named "dispbatchapprem.<field>" next to the batch's id, billno and dispbatchnumber, as the
 * callers read them. Newer batches come first, so a caller taking the first match gets the latest
 * arrangement of a record.
 */
package kd.sihc.soecadm.business.queryservice.disp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 调配批次查询
 *
 */
public class DispBatchQueryService {

    private static final String ENTITY_NUMBER = "soecadm_dispbatch";

    private static final String ENTRY_NAME = "dispbatchapprem";

    /**
     * 根据任免信息ID获取调配批次中的实际生效日期、干部类别、岗位名称与批次号
     *
     * @param appremIds 任免信息ID
     * @return 调配批次分录行（dispbatchapprem.* 与 dispbatchnumber）
     */
    public DynamicObjectCollection queryActuallyEffectDateByAppremId4Apprem(List<Long> appremIds) {
        QFilter qFilter = new QFilter(ENTRY_NAME + ".appremid", QCP.in, appremIds);
        List<DynamicObject> rows = queryEntryRows(qFilter, row -> appremIds.contains(row.getLong("appremid")));
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(ENTITY_NUMBER), null);
        result.addAll(rows);
        return result;
    }

    /**
     * 根据待调配ID获取调配批次分录的主信息
     *
     * @param waitDispIds 待调配ID
     * @return 调配批次分录行（dispbatchapprem.*）
     */
    public List<DynamicObject> queryMainViewInfoFromDispBatchApprem(List<Long> waitDispIds) {
        QFilter qFilter = new QFilter(ENTRY_NAME + ".waitdisp", QCP.in, waitDispIds);
        return queryEntryRows(qFilter, row -> waitDispIds.contains(row.getLong("waitdisp")));
    }

    /**
     * 根据ID获取完整的调配批次
     *
     * @param dispBatchId 调配批次ID
     * @return 调配批次，不存在时为 null
     */
    public DynamicObject queryDispBatchById(long dispBatchId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        return hrBaseServiceHelper.loadDynamicObject(new QFilter("id", QCP.equals, dispBatchId));
    }

    /**
     * 获取与任免信息同批次、同一员工的全部任免信息ID（含自身）
     *
     * @param appremId 任免信息ID
     * @param employeeId 员工ID
     * @return 任免信息ID，任免信息未安排批次时为空
     */
    public List<Long> queryDispBatchAppremByAppremId(long appremId, long employeeId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        QFilter qFilter = new QFilter(ENTRY_NAME + ".appremid", QCP.equals, appremId);
        DynamicObject[] dispBatches = hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray(), "createtime desc");
        if (dispBatches.length == 0) {
            return new ArrayList<>(0);
        }
        // 只取最新安排该任免信息的批次
        return dispBatches[0].getDynamicObjectCollection(ENTRY_NAME).stream()
                .filter(row -> row.getLong("employee") == employeeId || row.getLong("appremper.employee.id") == employeeId
                        || row.getLong("appremid") == appremId)
                .map(row -> row.getLong("appremid"))
                .filter(id -> id != 0L)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 查询批次并把满足条件的分录行展开为 dispbatchapprem.* 形式的平铺行
     */
    private List<DynamicObject> queryEntryRows(QFilter qFilter, Predicate<DynamicObject> rowFilter) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(ENTITY_NUMBER);
        DynamicObject[] dispBatches = hrBaseServiceHelper.loadDynamicObjectArray(qFilter.toArray(), "createtime desc");
        List<DynamicObject> rows = new ArrayList<>(16);
        Arrays.stream(dispBatches).forEach(dispBatch -> dispBatch.getDynamicObjectCollection(ENTRY_NAME).stream()
                .filter(rowFilter)
                .forEach(row -> rows.add(flatRow(dispBatch, row))));
        return rows;
    }

    private DynamicObject flatRow(DynamicObject dispBatch, DynamicObject entryRow) {
        DynamicObject flat = new DynamicObject(new DynamicObjectType(ENTITY_NUMBER));
        flat.set("id", dispBatch.getPkValue());
        flat.set("billno", dispBatch.get("billno"));
        flat.set("dispbatchnumber", dispBatch.get("dispbatchnumber"));
        for (IDataEntityProperty property : entryRow.getDataEntityType().getProperties()) {
            flat.set(ENTRY_NAME + "." + property.getName(), entryRow.get(property.getName()));
        }
        return flat;
    }
}
