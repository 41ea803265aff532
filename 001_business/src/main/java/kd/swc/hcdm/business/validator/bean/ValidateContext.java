/*
 * Pairs the data under validation with a list that validators append their results to in run
 * order. getResults returns that live list, so adding to what it returns changes the context
 * itself.
 */
package kd.swc.hcdm.business.validator.bean;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * 校验上下文：被校验的数据，以及校验树上各校验器的结果
 */
public class ValidateContext<T> implements Serializable {

    private static final long serialVersionUID = -2417839574126302857L;

    //被校验的数据
    private T data;

    //各校验器校验完成后的结果，按执行顺序存放
    private List<ValidateResult> results = Lists.newArrayListWithExpectedSize(10);

    public ValidateContext(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public List<ValidateResult> getResults() {
        return results;
    }
}
