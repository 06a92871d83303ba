/*
 * Stand-in for the host platform's log factory: hands each message on to SLF4J, which fills in
 * the placeholders and prints a trailing exception.
 */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return logger::warn;
    }
}
