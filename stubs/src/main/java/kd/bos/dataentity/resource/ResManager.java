/* Stand-in for the platform's resource manager (not the real one): gives the text as written, with its
 * %s placeholders (the form our callers use) or its {0}, {1}... placeholders filled from the arguments. */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.contains("%")) {
            try {
                return String.format(text, args);
            } catch (java.util.IllegalFormatException e) {
                return text;
            }
        }
        return new MessageFormat(text.replace("'", "''")).format(args);
    }

    public static String LoadKDString(String text, String key) {
        return text;
    }

    public static String LoadKDString(String text, String key, String project, Object... args) {
        return loadKDString(text, key, project, args);
    }
}
