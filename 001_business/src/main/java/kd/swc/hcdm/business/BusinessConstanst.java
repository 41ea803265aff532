/*
 * Holds one shared string constant naming this module's resource project.
 */
package kd.swc.hcdm.business;

public class BusinessConstanst {

    /**
     * 新增资源官话id
     */
    public final static String PROJECT_RESOURCE = "swc-hcdm-business";



}
