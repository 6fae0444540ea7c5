/* Stand-in (not part of the platform): an in-memory list page over the records of one entity (its bill form
 * id), with the rows the user selected (numeric keys as longs, like stored ids); see kd.bos.mvc.FormView. "refresh" re-reads nothing (a list reads
 * the store when shown); other operations run on the selected records. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(ListShowParameter showParameter, FormView parent, List<?> selectedPks) {
        super(showParameter, new DynamicObject(new DynamicObjectType(billFormIdOf(showParameter))), parent);
        if (selectedPks != null) {
            for (Object pk : selectedPks) {
                selectedRows.add(new ListSelectedRow(pk instanceof Number ? (Object) ((Number) pk).longValue() : pk));
            }
        }
    }

    private static String billFormIdOf(ListShowParameter showParameter) {
        return showParameter.getBillFormId() != null ? showParameter.getBillFormId() : showParameter.getFormId();
    }

    @Override
    public String getBillFormId() {
        return billFormIdOf((ListShowParameter) getFormShowParameter());
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public IListModel getListModel() {
        return () -> EntityMetadataCache.getDataEntityType(getBillFormId());
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected OperationResult runOperation(String operationKey) {
        List<Object> pks = new ArrayList<>();
        for (ListSelectedRow row : selectedRows) {
            pks.add(row.getPrimaryKeyValue());
        }
        Object[] ids = pks.toArray();
        return OperationServiceHelper.executeOperate(operationKey, getBillFormId(), ids, OperateOption.create());
    }
}
