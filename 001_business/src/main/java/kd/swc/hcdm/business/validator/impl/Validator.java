/*
 * Base for each tree node's check: subclasses implement doValidate, and the final validate runs
 * it, keeps the returned result and appends it to the shared context's results list.
 */
package kd.swc.hcdm.business.validator.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.validator.api.IValidator;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;

public abstract class Validator<T> implements IValidator<T> {

	private ErrorLevel level;//错误等级

	private ValidateContext<T> context;	//校验所用的上下文

	private List<Validator<T>> child = new ArrayList<Validator<T>>(10);	//此校验器的子校验器

	private ValidateResult result;  //此校验器的校验结果

	public Validator(ValidateContext<T> context, ErrorLevel level) {
		this.context = context;
		this.level = level;
		// Placeholder result with the same level; validate replaces it with whatever doValidate
		// returns, so a subclass may return getResult() to fill this one.
		result = new ValidateResult(level);
	}

	/**
	 * 此方法是校验器执行校验时执行的方法，此方法会在执行完校验后，自动将校验结果添加至上下文
	 */
	public final void validate() {
		// doValidate must not return null, since ValidatorAdapter calls isSuccess on getResult;
		// each call also appends again to the context.
		ValidateResult result = doValidate();
		setResult(result);
		context.getResults().add(result);
	};

	protected abstract ValidateResult doValidate();

	public ErrorLevel getLevel() {
		return level;
	}

	public void setLevel(ErrorLevel level) {
		this.level = level;
	}

	public ValidateContext<T> getContext() {
		return context;
	}

	public void setContext(ValidateContext<T> context) {
		this.context = context;
	}

	public List<Validator<T>> getChild() {
		return child;
	}

	public void setChild(List<Validator<T>> child) {
		this.child = child;
	}

	public ValidateResult getResult() {
		return result;
	}

	public void setResult(ValidateResult result) {
		this.result = result;
	}
}
