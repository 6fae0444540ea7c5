/* Stand-in for a print template's metadata (not the real one): its pages, each a list of controls. */
package kd.bos.print.api.metedata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.api.metedata.control.Control;

public class PrintMetadata implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<List<Control>> pages = new ArrayList<>();

    public List<List<Control>> getPages() {
        return pages;
    }
}
