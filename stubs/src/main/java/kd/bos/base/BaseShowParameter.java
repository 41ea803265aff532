// Stand-in for the platform class kd.bos.base.BaseShowParameter: only the members this project calls.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** Shows a base-data form. */
public class BaseShowParameter extends BillShowParameter {
}
