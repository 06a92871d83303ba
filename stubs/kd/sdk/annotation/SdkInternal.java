/*
 * Stand-in for the host platform's marker of types internal to its SDK.
 */
package kd.sdk.annotation;

public @interface SdkInternal {
}
