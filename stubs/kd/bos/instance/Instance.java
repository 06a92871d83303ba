/*
 * Stand-in for the host platform's instance settings, read from the system properties "appName"
 * and "clusterName"; an unset one reads as empty.
 */
package kd.bos.instance;

public class Instance {

    public static String getAppName() {
        return System.getProperty("appName", "");
    }

    public static String getClusterName() {
        return System.getProperty("clusterName", "");
    }
}
