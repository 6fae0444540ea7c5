/* Stand-in for the sibling module's generic repository (not the real one): reads and writes objects of the
 * named entity in standin.Store. */
package kd.sihc.soebs.business.domain.repository.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CommonRepository {

    public static List<DynamicObject> selectByFilter(QFilter[] filters, String entity) {
        return new ArrayList<>(Arrays.asList(Store.query(entity, filters, null)));
    }

    public static DynamicObject selectById(Long id, String entity) {
        return id == null ? null : Store.load(entity, id);
    }

    public static Object update(DynamicObject object, String entity) {
        return Store.save(entity, object);
    }
}
