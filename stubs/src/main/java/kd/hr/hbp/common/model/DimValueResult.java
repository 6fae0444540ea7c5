/* Stand-in for the HR base platform's DimValueResult (not the real one): the answer of an HR dimension-value
 * permission query: whether all values are allowed, and otherwise the allowed values. */
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DimValueResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean all;
    private List<Object> dimValueIds = new ArrayList<>();

    public DimValueResult() {
    }

    public DimValueResult(boolean all, List<Object> dimValueIds) {
        this.all = all;
        setDimValueIds(dimValueIds);
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public List<Object> getDimValueIds() {
        return dimValueIds;
    }

    public void setDimValueIds(List<Object> dimValueIds) {
        this.dimValueIds = dimValueIds == null ? new ArrayList<>() : dimValueIds;
    }

    @Override
    public String toString() {
        return "DimValueResult{all=" + all + ", dimValueIds=" + dimValueIds + "}";
    }
}
