/*
 * Stand-in for the host platform's log: a message with "{}" placeholders, its args and an optional
 * trailing exception.
 */
package kd.bos.logging;

public interface Log {

    void warn(String format, Object... args);
}
