/* Stand-in for the platform's logger factory (not the real one): writes warnings and errors to stderr,
 * and everything when the system property standin.log is set. */
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            private final boolean all = System.getProperty("standin.log") != null;

            private void write(String level, boolean always, String msg, Object... args) {
                if (always || all) {
                    StringBuilder sb = new StringBuilder(String.valueOf(msg));
                    for (Object a : args) {
                        int i = sb.indexOf("{}");
                        if (i < 0) {
                            break;
                        }
                        sb.replace(i, i + 2, String.valueOf(a instanceof Throwable ? a.toString() : a));
                    }
                    System.err.println(level + " " + name + ": " + sb);
                }
            }

            public void info(String msg, Object... args) {
                write("INFO", false, msg, args);
            }

            public void debug(String msg, Object... args) {
                write("DEBUG", false, msg, args);
            }

            public void warn(String msg, Object... args) {
                write("WARN", false, msg, args);
            }

            public void error(String msg, Object... args) {
                write("ERROR", true, msg, args);
            }

            // Only the throwable's text is written, without its stack trace, which real logger
            // back ends print.
            public void error(Throwable e) {
                write("ERROR", true, String.valueOf(e));
            }

            public void error(String msg, Throwable e) {
                write("ERROR", true, msg + " " + e);
            }

            public void warn(String msg, Throwable e) {
                write("WARN", false, msg + " " + e);
            }

            public void info(String msg, Throwable e) {
                write("INFO", false, msg + " " + e);
            }

            // Both checks follow only whether the standin.log property was set when the logger was
            // made, not a configured log level.
            public boolean isInfoEnabled() {
                return all;
            }

            public boolean isDebugEnabled() {
                return all;
            }
        };
    }
}
