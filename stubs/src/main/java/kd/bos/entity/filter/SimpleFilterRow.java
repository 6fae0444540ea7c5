/* Stand-in for one row of the platform's saved filter (not the real one): field, compare operator (as
 * QFilter takes it, e.g. "=", "in", "is null"), value, and the join with the rows before it ("and" when
 * empty). */
package kd.bos.entity.filter;

public class SimpleFilterRow {
    private String fieldName;
    private String compareType;
    private Object value;
    private String logic;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    @Override
    public String toString() {
        return (logic == null ? "" : logic + " ") + fieldName + " " + compareType + " " + value;
    }
}
