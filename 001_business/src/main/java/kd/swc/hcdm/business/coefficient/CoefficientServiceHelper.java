/*
 * Declares a helper class that has no members.
 */
package kd.swc.hcdm.business.coefficient;

public class CoefficientServiceHelper {
}
