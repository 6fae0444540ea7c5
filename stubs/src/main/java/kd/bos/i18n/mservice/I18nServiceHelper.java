/* Stand-in for the platform's I18nServiceHelper (not the real one): the user's date format is taken to be
 * "yyyy-MM-dd" for every user here. A null date gives an empty text. */
package kd.bos.i18n.mservice;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class I18nServiceHelper {
    private I18nServiceHelper() {
    }

    public static String dateFormat(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
