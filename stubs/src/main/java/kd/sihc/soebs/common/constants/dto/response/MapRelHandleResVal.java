/* Stand-in for the sibling base module's mapping result (not the real one): the target objects a
 * mapping produced, as pairs of target entity number and the unsaved objects for it. */
package kd.sihc.soebs.common.constants.dto.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.tuple.Pair;

public class MapRelHandleResVal implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Pair<String, List<DynamicObject>>> tgtFormObjPairList = new ArrayList<>();

    public MapRelHandleResVal() {
    }

    public MapRelHandleResVal(List<Pair<String, List<DynamicObject>>> tgtFormObjPairList) {
        this.tgtFormObjPairList = tgtFormObjPairList;
    }

    public List<Pair<String, List<DynamicObject>>> getTgtFormObjPairList() {
        return tgtFormObjPairList;
    }

    public void setTgtFormObjPairList(List<Pair<String, List<DynamicObject>>> tgtFormObjPairList) {
        this.tgtFormObjPairList = tgtFormObjPairList;
    }
}
