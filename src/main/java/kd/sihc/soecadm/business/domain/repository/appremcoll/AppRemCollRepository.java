/*
 * Reads and updates records of the "soecadm_appremcoll" entity through one shared repository
 * instance that is bound to that entity when it is built. Lookups filter either by application id
 * ("appremid") or by the record's own primary key. Completion sets each record's status and writes
 * the whole batch back. Effect dates are returned as one single-entry map per loaded record.
 */
package kd.sihc.soecadm.business.domain.repository.appremcoll;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

public class AppRemCollRepository extends HRBaseServiceHelper {
    /**
     * Private, so the Holder below is the only place an instance is created.
     */
    private AppRemCollRepository() {
        super("soecadm_appremcoll");
    }


    public DynamicObject[] queryByAppRemId(List<Long> appRemIdList) {
        return loadDynamicObjectArray(new QFilter("appremid", "in", appRemIdList).toArray());
    }

    public DynamicObject[] queryByAppRemCollId(List<Long> appRemCollIdList) {
        return loadDynamicObjectArray(new QFilter("id", "in", appRemCollIdList).toArray());
    }

    /**
     * Sets status "1" on every given record in memory, then persists all of them in a single
     * updateDatas call; an empty array performs no sets.
     */
    public void complAppRelColl(DynamicObject[] appRemColls) {
        for (DynamicObject appRemColl : appRemColls) {
            appRemColl.set("status", "1");
        }
        updateDatas(appRemColls);
    }

    public static AppRemCollRepository getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built once, when getInstance first touches this nested class.
     */
    private static class Holder {
        private static final AppRemCollRepository INSTANCE = new AppRemCollRepository();
    }

    /**
     * 按任免申请id查询生效日期
     * @param appRemIdList 任免申请id列表
     * @return 每条记录一个 appremid 到 effectdate 的映射
     */
    public List<Map<Long, Date>> queryEffectDateByAppRemIds(List<Long> appRemIdList) {
        DynamicObject[] query = load("appremid,effectdate", new QFilter("appremid", "in", appRemIdList).toArray());
        List<Map<Long, Date>> list = Lists.newArrayListWithCapacity(10);
        if(HRArrayUtils.isNotEmpty(query)){
            for (DynamicObject obj : query) {
                // Each loaded row becomes its own one-entry map, so two rows with the same
                // appremid give two maps and neither overwrites the other; no rows gives an empty
                // list.
                Map<Long, Date> map = Maps.newHashMapWithExpectedSize(2);
                long id = obj.getLong("appremid");
                Date date = obj.getDate("effectdate");
                map.put(id, date);
                list.add(map);
            }
        }
        return list;
    }
}
