/*
 * Stand-in for the host platform's form and filter model class of this name; the project only
 * passes it through.
 */
package kd.bos.entity.filter;

public class FilterCondition {
}
