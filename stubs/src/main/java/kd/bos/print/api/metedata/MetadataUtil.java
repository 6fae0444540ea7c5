/* Stand-in for the platform's print metadata reader (not the real one). Print templates are rows of the
 * store's "bos_printtemplate" entity (see kd.bos.template.orgctrl.service.PrintTemplateServiceFactory); a
 * template's controls are the rows of its "controls" entry, with the fields page (page number; rows without
 * one are on page 1), type ("text" for a text control, anything else for another control), viewtext,
 * bindfield and bindtext. getMetadata(id) finds the template whose "metaid" is the id, or else whose row id
 * is the id, and gives its pages in page order with the controls in row order; no such template gives null. */
package kd.bos.print.api.metedata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.Text;
import standin.Store;

public final class MetadataUtil {
    private MetadataUtil() {
    }

    public static PrintMetadata getMetadata(String id) {
        if (id == null) {
            return null;
        }
        DynamicObject template = null;
        for (DynamicObject row : Store.all("bos_printtemplate")) {
            if (id.equals(row.getString("metaid"))) {
                template = row;
                break;
            }
            if (template == null && id.equals(row.getString("id"))) {
                template = row;
            }
        }
        if (template == null) {
            return null;
        }
        Map<Integer, List<Control>> pages = new TreeMap<>();
        for (DynamicObject row : template.getDynamicObjectCollection("controls")) {
            int page = row.getInt("page") == 0 ? 1 : row.getInt("page");
            Control control;
            if ("text".equalsIgnoreCase(row.getString("type"))) {
                Object bindText = row.get("bindtext");
                LocaleString text = bindText instanceof LocaleString ? (LocaleString) bindText
                        : bindText == null ? new LocaleString() : new LocaleString(String.valueOf(bindText));
                control = new Text(row.getString("viewtext"), row.getString("bindfield"), text);
            } else {
                control = new Control(row.getString("type"));
            }
            pages.computeIfAbsent(page, k -> new ArrayList<>()).add(control);
        }
        PrintMetadata metadata = new PrintMetadata();
        metadata.getPages().addAll(pages.values());
        return metadata;
    }
}
