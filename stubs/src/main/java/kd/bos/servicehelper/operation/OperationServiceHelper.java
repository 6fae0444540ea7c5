/* Stand-in for the platform's operation service (not the real one): "delete" removes the objects, every
 * other operation key ("save", "submit", "audit", ...) stores them; every call is written to the host log.
 * No validators or operation plug-ins run. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.HostLog;
import standin.Store;

public final class OperationServiceHelper {
    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] objs,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : objs == null ? new DynamicObject[0] : objs) {
            if ("delete".equals(operationKey)) {
                Store.deleteById(entityNumber, obj.getPkValue());
            } else {
                Store.save(entityNumber, obj);
            }
            ids.add(obj.getPkValue());
        }
        result.setSuccessPkIds(ids);
        result.setBillCount(ids.size());
        HostLog.add("operate", operationKey, entityNumber, ids, option == null ? null : option.getVariables());
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
                                                 OperateOption option) {
        List<DynamicObject> objs = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject o = Store.load(entityNumber, pk);
            if (o != null) {
                objs.add(o);
            }
        }
        return executeOperate(operationKey, entityNumber, objs.toArray(new DynamicObject[0]), option);
    }
}
