/*
 * An empty class marked deprecated; it declares no members or behavior.
 */
package kd.swc.hcdm.business.matchprop;

@Deprecated
public class PropQueryRouteManager {
}
