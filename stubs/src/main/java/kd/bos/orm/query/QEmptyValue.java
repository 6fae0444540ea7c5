/* Stand-in for the platform's "empty value" filter operand (not the real one): matches null, "" and 0. */
package kd.bos.orm.query;

public final class QEmptyValue {
    public static final QEmptyValue value = new QEmptyValue();

    private QEmptyValue() {
    }

    @Override
    public String toString() {
        return "QEmptyValue";
    }
}
