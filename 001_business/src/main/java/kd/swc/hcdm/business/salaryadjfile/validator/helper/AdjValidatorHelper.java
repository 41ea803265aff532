/*
 * Builds validator trees for salary adjustment file checks, where each builder creates an empty
 * tree and hangs one validator under its root. It keeps the node that addNode returns so that the
 * remaining validators are attached as children of that first node. Every validator shares the
 * caller's context and uses the FatalError level, so any check on the tree reports failures at
 * that level.
 */
package kd.swc.hcdm.business.salaryadjfile.validator.helper;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.salaryadjfile.validator.AdjFileDateValidator;
import kd.swc.hcdm.business.salaryadjfile.validator.AdjFileRepeatValidator;
import kd.swc.hcdm.business.salaryadjfile.validator.AdjFileSaveValidator;
import kd.swc.hcdm.business.salaryadjfile.validator.AdjFileStatusValidator;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;

/**
 * @Description 薪酬调整业务校验工具类， 校验包含业务流顺序
 */
public class AdjValidatorHelper {
    private static final Log log = LogFactory.getLog(AdjValidatorHelper.class);

    /**
     * 保存新薪资调整档案的校验树：保存校验 -> 重复校验
     * @param context 业务校验上下文
     * @return 调整档案保存校验树
     */
    public static ValidatorTree getSaveNewAdjFileValidatorTree(ValidateContext<AdjFileInfo> context){

        ValidatorTree tree = new ValidatorTree();
        // The returned node is kept because the next validator is attached beneath it rather than
        // beneath the root.
        ValidatorTree.ValidatorNode node = tree.addNode(tree.getRoot(),
                new ValidatorTree.ValidatorNode(new AdjFileSaveValidator(context, ErrorLevel.FatalError)));
        tree.addNode(node,
                new ValidatorTree.ValidatorNode(new AdjFileRepeatValidator(context, ErrorLevel.FatalError)));
        return tree;
    }

    /**
     * 调整档案通用日期校验树：状态校验 -> 日期校验、重复校验
     * @param context 业务校验上下文
     * @return 日期校验树
     */
    public static ValidatorTree getAdjFileCommonDateValidatorTree(ValidateContext<AdjFileInfo> context){

        ValidatorTree tree = new ValidatorTree();
        ValidatorTree.ValidatorNode node = tree.addNode(tree.getRoot(),
                new ValidatorTree.ValidatorNode(new AdjFileStatusValidator(context, ErrorLevel.FatalError)));
        // The date and repeat validators are both added under the status node, so they are
        // siblings rather than a chain.
        tree.addNode(node,
                new ValidatorTree.ValidatorNode(new AdjFileDateValidator(context, ErrorLevel.FatalError)));
        tree.addNode(node,
                new ValidatorTree.ValidatorNode(new AdjFileRepeatValidator(context, ErrorLevel.FatalError)));
        return tree;
    }

}
