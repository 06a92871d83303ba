/*
 * Holds the system type string passed to ResManager for this module's resources.
 */
package kd.bos.permission.common.constant;

public interface PermCommonConst {

    String SYSTEM_TYPE_COMMON = "bos-permission-common";
}
