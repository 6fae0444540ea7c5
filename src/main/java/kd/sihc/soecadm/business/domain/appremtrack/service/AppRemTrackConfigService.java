/*
 * Reads and rewrites the soecadm_appremtrack configuration records through one shared
 * HRBaseServiceHelper. getStructuralTrackObj loads every track record via getTrackObjects and
 * flattens each one into ordered maps of track name, picture and activities. saveTrackObjects
 * loads the same records again, copies association collections onto them by id, and writes them
 * back inside a transaction. Callers reach the single instance through getInstance.
 */
package kd.sihc.soecadm.business.domain.appremtrack.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppRemTrackConfigService {

    private AppRemTrackConfigService() {

    }

    private static final Log LOGGER = LogFactory.getLog(AppRemTrackConfigService.class);
    /**
     * Bound to the soecadm_appremtrack entity and shared by every method of the single instance.
     */
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soecadm_appremtrack");

    /**
     * load all track objects
     * @return DynamicObject[]
     */
    public DynamicObject[] getTrackObjects() {
        // The null filter makes this load all track records rather than a subset; callers such as
        // getStructuralTrackObj apply their own ordering.
        return HELPER.loadDynamicObjectArray(null);
    }

    public List<Map<String, Object>> getStructuralTrackObj() {
        DynamicObject[] trackObjects = getTrackObjects();
        List<Map<String, Object>> resultList = new ArrayList<>(16);
        List<DynamicObject> sortedTrackObjs = new ArrayList<>(Arrays.asList(trackObjects));
        // Tracks are ordered by ascending index, so records with indexes 3, 1, 2 yield maps in the
        // order 1, 2, 3.
        sortedTrackObjs.sort(Comparator.comparing(dyn -> dyn.getLong("index")));
        for (DynamicObject trackObj : sortedTrackObjs) {
            Map<String, Object> resMap = new HashMap<>(3);
            resMap.put("trackname", trackObj.getString("trackname"));
            resMap.put("picture", trackObj.getString("picture"));
            List<Map<String, String>> activityList = new ArrayList<>(16);
            DynamicObjectCollection collection = trackObj.getDynamicObjectCollection("activityentry");
            List<DynamicObject> collect = new ArrayList<>(collection);
            // Activities inside each track are sorted separately by activityindex, so each
            // activityentry list keeps its own order.
            collect.sort(Comparator.comparing(dyn -> dyn.getLong("activityindex")));
            for (DynamicObject dyn : collect) {
                Map<String, String> map = new HashMap<>(16);
                map.put("activityname", dyn.getString("activityname"));
                map.put("activityident", dyn.getString("activityident"));
                activityList.add(map);
            }
            resMap.put("activityentry", activityList);
            resultList.add(resMap);
        }
        return resultList;
    }

    /**
     * save trackobjects
     * @param collection entries holding the object id and its associations
     */
    @Deprecated
    public void saveTrackObjects(DynamicObjectCollection collection) {
        TXHandle tx = TX.required();
        try {
            // Maps each objectid to its association collection; a later entry with the same
            // objectid replaces an earlier one.
            Map<Long, DynamicObjectCollection> resultMap = new HashMap<>(collection.size());
            for (DynamicObject dynamicObject : collection) {
                resultMap.put(dynamicObject.getLong("objectid"),
                        dynamicObject.getDynamicObjectCollection("association"));
            }
            DynamicObject[] trackObjects = getTrackObjects();
            for (DynamicObject trackObject : trackObjects) {
                Long trackObjectId = trackObject.getLong("id");
                // Every stored track object is overwritten, and one whose id has no entry in the
                // input receives null.
                trackObject.set("association", resultMap.get(trackObjectId));
            }
            HELPER.update(trackObjects);
        } catch (Exception exception) {
            // Failures roll back the transaction, are logged and are passed on to the caller.
            tx.markRollback();
            LOGGER.error("Track Save Fail:", exception);
            throw exception;
        } finally {
            tx.close();
        }
    }

    public static AppRemTrackConfigService getInstance() {
        return Instance.SERVICE;
    }

    /**
     * Holder class: SERVICE is created when getInstance first touches Instance, and JVM class
     * initialization makes that creation happen once.
     */
    private static class Instance {

        private static final AppRemTrackConfigService SERVICE = new AppRemTrackConfigService();

    }
}
