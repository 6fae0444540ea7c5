/* Stand-in for the platform's FilterCondition (not the real one): a saved filter, read back from its JSON
 * text. It is a list of rows, each a field, a compare operator (as QFilter takes it), a value and how the
 * row joins the rows before it ("and" or "or"). */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<SimpleFilterRow> filterRow = new ArrayList<>();

    public List<SimpleFilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<SimpleFilterRow> filterRow) {
        this.filterRow = filterRow == null ? new ArrayList<>() : filterRow;
    }

    @Override
    public String toString() {
        return String.valueOf(filterRow);
    }
}
