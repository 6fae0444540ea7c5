/* Stand-in for the sibling module's bill mapping service (not the real one): builds new, unsaved target
 * objects from a source bill by a mapping kept as data. Mappings are rows of the stand-in entity
 * soebs_maprel in standin.Store:
 *   number (the mapping number, MapNumEnum code), srcentity, tgtentity, srcentry (optional: an entry of the
 *   source bill; one target object per row of it, otherwise one per bill), and entry fieldentry with
 *   tgtfield (target field; "entry.field" sets the field on the first row of the target's entry "entry"),
 *   and one source: srcfield (path read on the source bill), srcentryfield (path read on the source entry
 *   row) or constvalue (a fixed value). Optional condfield/condvalue on the mapping: only the source entry
 *   rows whose value at the path condfield, as text, equals condvalue are mapped.
 * Several rows with one number give several targets, one (target entity, objects) pair each, in store
 * order. A number without rows, or a source bill id not found, answers success false with a message. */
package kd.sihc.soebs.business.application.impl.maprel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import standin.HostLog;
import standin.Store;

import org.apache.commons.lang3.tuple.Pair;

public class MapRelServiceImpl implements IMapRelService {

    private static final String ENTITY = "soebs_maprel";

    public MapRelServiceImpl() {
    }

    private static List<DynamicObject> mappings(String mapNumber) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : Store.all(ENTITY)) {
            if (mapNumber != null && mapNumber.equals(row.getString("number"))) {
                result.add(row);
            }
        }
        return result;
    }

    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, Long srcBillId) {
        List<DynamicObject> mappings = mappings(mapNumber);
        if (mappings.isEmpty()) {
            return new ResponseDTO<>(Boolean.FALSE, "no mapping " + mapNumber);
        }
        DynamicObject srcBill = srcBillId == null ? null : Store.load(mappings.get(0).getString("srcentity"), srcBillId);
        if (srcBill == null) {
            return new ResponseDTO<>(Boolean.FALSE, "source bill " + srcBillId + " not found for mapping " + mapNumber);
        }
        return map(mapNumber, mappings, srcBill);
    }

    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String mapNumber, DynamicObject srcBill) {
        List<DynamicObject> mappings = mappings(mapNumber);
        if (mappings.isEmpty()) {
            return new ResponseDTO<>(Boolean.FALSE, "no mapping " + mapNumber);
        }
        if (srcBill == null) {
            return new ResponseDTO<>(Boolean.FALSE, "no source bill for mapping " + mapNumber);
        }
        return map(mapNumber, mappings, srcBill);
    }

    private static ResponseDTO<MapRelHandleResVal> map(String mapNumber, List<DynamicObject> mappings,
        DynamicObject srcBill) {
        List<Pair<String, List<DynamicObject>>> pairs = new ArrayList<>();
        for (DynamicObject mapping : mappings) {
            String tgtEntity = mapping.getString("tgtentity");
            String srcEntry = mapping.getString("srcentry");
            List<DynamicObject> sourceRows = srcEntry == null || srcEntry.isEmpty()
                ? Collections.singletonList(null) : srcBill.getDynamicObjectCollection(srcEntry);
            List<DynamicObject> targets = new ArrayList<>(sourceRows.size());
            String condField = mapping.getString("condfield");
            for (DynamicObject sourceRow : sourceRows) {
                if (sourceRow != null && condField != null && !condField.isEmpty()
                    && !String.valueOf(mapping.get("condvalue")).equals(String.valueOf(sourceRow.get(condField)))) {
                    continue;
                }
                DynamicObject target = new DynamicObject(new DynamicObjectType(tgtEntity));
                for (DynamicObject field : mapping.getDynamicObjectCollection("fieldentry")) {
                    String tgtField = field.getString("tgtfield");
                    if (tgtField == null || tgtField.isEmpty()) {
                        continue;
                    }
                    setTarget(target, tgtField, value(field, srcBill, sourceRow));
                }
                targets.add(target);
            }
            pairs.add(Pair.of(tgtEntity, targets));
        }
        HostLog.add("soebs.maprel", mapNumber, srcBill.getPkValue(),
            pairs.stream().map(pair -> pair.getLeft() + ":" + pair.getRight().size()).collect(Collectors.toList()));
        return new ResponseDTO<>(Boolean.TRUE, new MapRelHandleResVal(pairs));
    }

    private static Object value(DynamicObject field, DynamicObject srcBill, DynamicObject sourceRow) {
        String srcEntryField = field.getString("srcentryfield");
        if (srcEntryField != null && !srcEntryField.isEmpty()) {
            return sourceRow == null ? null : copy(sourceRow.get(srcEntryField));
        }
        String srcField = field.getString("srcfield");
        if (srcField != null && !srcField.isEmpty()) {
            return copy(srcBill.get(srcField));
        }
        return field.get("constvalue");
    }

    private static Object copy(Object value) {
        return value instanceof DynamicObject ? standin.Values.copy((DynamicObject) value) : value;
    }

    private static void setTarget(DynamicObject target, String tgtField, Object value) {
        int dot = tgtField.indexOf('.');
        if (dot < 0) {
            target.set(tgtField, value);
            return;
        }
        DynamicObjectCollection entry = target.getDynamicObjectCollection(tgtField.substring(0, dot));
        DynamicObject row = entry.isEmpty() ? entry.addNew() : entry.get(0);
        row.set(tgtField.substring(dot + 1), value);
    }
}
