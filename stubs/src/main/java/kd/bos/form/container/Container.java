/* Stand-in for the platform's container control (not the real one): a panel whose child controls can be
 * added (as control metadata maps) and removed by key. */
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public interface Container extends Control {
    void addControls(List<Map<String, Object>> controls);

    void deleteControls(String... keys);
}
