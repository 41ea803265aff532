/*
 * Builds the tree that ValidatorAdapter walks: a root node with no validator, and nodes added
 * under a parent, or under the root when the parent is null. allNodes keeps every added node in
 * insertion order as a flat list, separate from the parent-child links.
 */
package kd.swc.hcdm.business.validator.bean;

import java.util.ArrayList;
import java.util.List;

import kd.swc.hcdm.business.validator.impl.Validator;

public class ValidatorTree {

	@SuppressWarnings("rawtypes")
    private ValidatorNode root = null;

	@SuppressWarnings("rawtypes")
    private List<ValidatorNode> allNodes = null;

	@SuppressWarnings({ "rawtypes", "unchecked" })
    public ValidatorTree() {
		// The root's validator is null; the adapter checks isRoot so it never calls it.
		root = new ValidatorNode(null);
		root.isRoot = true;
		allNodes = new ArrayList<ValidatorNode>(10);
	}

	@SuppressWarnings("rawtypes")
    public ValidatorNode getRoot() {
		return root;
	}

	@SuppressWarnings("rawtypes")
    public List<ValidatorNode> getAllNodes() {
		return allNodes;
	}

	@SuppressWarnings("rawtypes")
    public ValidatorNode addNode(ValidatorNode parentNode, ValidatorNode newNode) {
		return addNode(parentNode, newNode, null);
	}

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public ValidatorNode addNode(ValidatorNode parentNode, ValidatorNode newNode, Integer index) {

		ValidatorNode curParentNode = parentNode == null ? root : parentNode;
		List<ValidatorNode> curChilds = curParentNode.getChild();

		if (index == null) {
			curChilds.add(newNode);
		} else {
			// The index is a position in the parent's child list and must lie between 0 and its
			// size, or List.add throws; children later run in this list order.
			curChilds.add(index, newNode);
		}

		newNode.parent = curParentNode;
		allNodes.add(newNode);

		return newNode;
	}

	@SuppressWarnings("rawtypes")
    public static class ValidatorNode {

		private ValidatorNode parent;
		private List<ValidatorNode> child;
        private Validator validator;
		private boolean isRoot = false;

		@SuppressWarnings({ "rawtypes", "unchecked" })
        public ValidatorNode(Validator validator) {
			child = new ArrayList<ValidatorNode>(10);
			this.validator = validator;
		}

		public ValidatorNode getParent() {
			return parent;
		}

		public List<ValidatorNode> getChild() {
			return child;
		}

		@SuppressWarnings("rawtypes")
        public Validator getValidator() {
			return validator;
		}

		public boolean isRoot() {
			return isRoot;
		}
	}

}
