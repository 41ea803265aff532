/*
 * Contract with one no-argument validate call, implemented by Validator.
 */
package kd.swc.hcdm.business.validator.api;

public interface IValidator<T> {

	public void validate();
}
