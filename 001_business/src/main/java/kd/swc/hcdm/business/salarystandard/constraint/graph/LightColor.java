/*
 * Two light states; isLightUp on nodes and edges treats only white as lit.
 */
package kd.swc.hcdm.business.salarystandard.constraint.graph;

public enum LightColor {
    black, //遍历后保持为黑色
    white  //遍历中由黑变白
}
