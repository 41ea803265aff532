/*
 * Declares an empty public class with no fields or methods.
 */
package kd.swc.hcdm.business.adjapprbill.littlek;

public class LittleKDataSource {}
