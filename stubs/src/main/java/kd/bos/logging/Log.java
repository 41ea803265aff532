// Stand-in for the platform interface kd.bos.logging.Log: only the members this project calls.
package kd.bos.logging;

/** A logger; "{}" in a message takes the next argument. The stand-in writes to stderr. */
public interface Log {
    void debug(String msg);

    void debug(String msg, Object... args);

    void info(String msg);

    void info(String msg, Object... args);

    void warn(String msg);

    void warn(String msg, Object... args);

    void error(String msg);

    void error(String msg, Throwable e);

    void error(String msg, Object... args);

    void error(Throwable e);
}
