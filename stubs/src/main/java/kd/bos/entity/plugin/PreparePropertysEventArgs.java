/* Stand-in for the platform's PreparePropertysEventArgs (not the real one): the field keys an operation
 * loads; plug-ins add the fields they need to the list. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {
    private final List<String> fieldKeys;

    public PreparePropertysEventArgs() {
        this(new ArrayList<>());
    }

    public PreparePropertysEventArgs(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
