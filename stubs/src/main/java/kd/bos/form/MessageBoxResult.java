/* Stand-in for the platform's MessageBoxResult (not the real one): the buttons a user can answer a box
 * with; getValue is the button's number, the key of custom button captions. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes(6),
    Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
