/*
 * Runs a ValidatorTree against one ValidateContext by a depth-first, pre-order walk, so a node's
 * validator runs before its children and a failing node hides its whole subtree. Each Validator
 * appends its own result to the context, so after validate() the context holds results only for
 * the validators that were reached.
 */
package kd.swc.hcdm.business.validator;

import java.io.Serializable;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;
import kd.swc.hcdm.business.validator.bean.ValidatorTree.ValidatorNode;
import kd.swc.hcdm.business.validator.impl.Validator;

public class ValidatorAdapter implements Serializable {

	private static final long serialVersionUID = -7052829452938364156L;

	private static final Log log = LogFactory.getLog(ValidatorAdapter.class);

	private ValidatorTree validatorTree;
	private ValidateContext validateContext;

	private ValidatorAdapter() {
	}

	/**
	 * The only way to create an adapter; both arguments are stored as given.
	 */
	public static ValidatorAdapter build(ValidateContext validateContext, ValidatorTree validatorTree) {
		ValidatorAdapter adapter = new ValidatorAdapter();
		adapter.validatorTree = validatorTree;
		adapter.validateContext = validateContext;
		return adapter;
	}

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
    private void DepthFirstValidate(ValidatorNode node) {

		if (node.isRoot()) {
			// 根节点本身不校验，直接遍历子节点
			List<ValidatorNode> childs = node.getChild();
			for (ValidatorNode child : childs) {
				DepthFirstValidate(child);
			}

		} else {
            Validator validator = node.getValidator();
			validator.validate();
			ValidateResult result = validator.getResult();
			// A failure stops this branch only: with root → A(A1), B, if A fails then A1 is
			// skipped but B still runs. The result's ErrorLevel is not consulted here.
			if (result.isSuccess()) {
				// 如果此层校验通过，继续向下校验
				List<ValidatorNode> childs = node.getChild();
				for (ValidatorNode child : childs) {
					DepthFirstValidate(child);
				}
			}
		}
	}

	public void validate() {
		DepthFirstValidate(validatorTree.getRoot());
	}

}
