/* Stand-in for the platform's logger (not the real one). */
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void debug(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable e);

    void error(String msg, Throwable e);

    void warn(String msg, Throwable e);

    void info(String msg, Throwable e);

    boolean isInfoEnabled();

    boolean isDebugEnabled();
}
