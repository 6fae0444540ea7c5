/*
 * Moves history-versioned base data references on bills to the current version. A versioned base
 * data record carries its business object id (boid) and whether it is the current version
 * (iscurrentversion). For every field named by an UpdateVidProperty, a referenced version that is
 * not current is replaced, on the row in memory, by the current version with the same boid, read
 * from the referenced entity. References that are already current, empty, bare ids, or whose
 * current version cannot be found are left as they are. Nothing is saved here; the caller saves
 * the bills.
 */
package kd.sihc.soecadm.business.vid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soecadm.business.vid.bo.UpdateVidProperty;

public class UpdateVidService {

    private static final Log LOG = LogFactory.getLog(UpdateVidService.class);

    private static final UpdateVidService INSTANCE = new UpdateVidService();

    private UpdateVidService() {
    }

    public static UpdateVidService getInstance() {
        return INSTANCE;
    }

    /**
     * 更新单据上历史版本基础资料为当前版本
     *
     * @param updateVidProperties 需要更新的基础资料字段
     * @param bills 单据
     */
    public void updateVid(List<UpdateVidProperty> updateVidProperties, DynamicObject[] bills) {
        if (Objects.isNull(bills) || Objects.isNull(updateVidProperties)) {
            return;
        }
        // 同一批单据中同一版本只查询一次：实体#boid -> 当前版本
        Map<String, DynamicObject> currentVersionCache = new HashMap<>(16);
        for (DynamicObject bill : bills) {
            for (UpdateVidProperty property : updateVidProperties) {
                String field = property.getBasedataField();
                for (DynamicObject holder : property.getHolders(bill)) {
                    DynamicObject baseData = holder.getDynamicObject(field);
                    if (Objects.isNull(baseData) || !baseData.containsProperty("iscurrentversion")
                            || baseData.getBoolean("iscurrentversion")) {
                        continue;
                    }
                    long boid = baseData.getLong("boid");
                    if (boid == 0L) {
                        continue;
                    }
                    String entityNumber = baseData.getDynamicObjectType().getName();
                    DynamicObject current = currentVersionCache.computeIfAbsent(entityNumber + "#" + boid,
                            key -> queryCurrentVersion(entityNumber, boid));
                    if (Objects.nonNull(current)) {
                        LOG.info("UpdateVidService.updateVid {} {} -> {}", property, baseData.getPkValue(), current.getPkValue());
                        holder.set(field, current);
                    }
                }
            }
        }
    }

    private DynamicObject queryCurrentVersion(String entityNumber, long boid) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        return helper.loadDynamicObject(new QFilter[]{new QFilter("boid", QCP.equals, boid),
                new QFilter("iscurrentversion", QCP.equals, "1")});
    }
}
