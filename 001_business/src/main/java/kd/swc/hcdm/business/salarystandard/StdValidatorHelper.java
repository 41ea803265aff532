/*
 * Assembles ValidatorTree instances for salary-standard operations. Each method creates a new tree
 * and attaches nodes whose validators all share the caller's ValidateContext. Nodes sit either
 * directly under the root or beneath another node. Error levels vary by scenario, from FatalError
 * throughout the common-operation tree to mostly Warning in the next-step trees. Only
 * getValidatorTreeForCommonOp reads the entry data, which it uses to choose validators by standard
 * type.
 */
package kd.swc.hcdm.business.salarystandard;

import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.business.salarystandard.validator.StdApplyRangeMustInputValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdContrastPropCompleteValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdContrastPropMustInputValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdContrastPropOverrideValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdContrastSetGradeRankValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdDesignerCompleteValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdDesignerMustInputValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdDesignerWeakCompleteValidator;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;

public class StdValidatorHelper {

    /**
     * 命名确定、命名编辑、保存、提交时调用的校验器树
     */
    public static ValidatorTree getValidatorTreeForCommonOp(ValidateContext<SalaryStandardEntryData> validateContext, SalaryStandardEntryData entryData) {
        SalaryStandardBaseEntity stdBaseEntity = entryData.getStdBaseEntity();

        SalaryStandardTypeEnum type = stdBaseEntity.getType();

        // Broadband standards skip the weak-completeness and contrast-property override
        // validators, leaving six nodes; every other type gets all eight, each with FatalError.
        boolean isBoard = SalaryStandardTypeEnum.BROADBAND == type;

        ValidatorTree tree = new ValidatorTree();
        // Every node in this tree is attached directly to the root; nothing is nested, unlike the
        // designer and contrast trees below.
        ValidatorTree.ValidatorNode root = tree.getRoot();
        tree.addNode(root,
                new ValidatorTree.ValidatorNode(
                        new StdApplyRangeMustInputValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
                new ValidatorTree.ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
                new ValidatorTree.ValidatorNode(
                        new StdContrastPropMustInputValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
                new ValidatorTree.ValidatorNode(new StdDesignerCompleteValidator(validateContext, ErrorLevel.FatalError)));
        if (!isBoard) {
            tree.addNode(root,
                    new ValidatorTree.ValidatorNode(
                            new StdDesignerWeakCompleteValidator(validateContext, ErrorLevel.FatalError)));
        }
        tree.addNode(root,
                new ValidatorTree.ValidatorNode(
                        new StdContrastPropCompleteValidator(validateContext, ErrorLevel.FatalError)));
        tree.addNode(root,
                new ValidatorTree.ValidatorNode(
                        new StdContrastSetGradeRankValidator(validateContext, ErrorLevel.FatalError)));
        if (!isBoard) {
            tree.addNode(root,
                    new ValidatorTree.ValidatorNode(
                        new StdContrastPropOverrideValidator(validateContext, ErrorLevel.FatalError)));
        }
        return tree;
    }

    /**
     * 标准表设计器 切换模块或者按钮前
     */
    public static ValidatorTree getMustInputValidatorTreeForDesign(ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        // Builds a one-node tree holding only the fatal designer must-input check.
        ValidatorTree.ValidatorNode mustInputNode = new ValidatorTree.ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError));
        tree.addNode(tree.getRoot(), mustInputNode);
        return tree;
    }

    /**
     * 标准表设计器 点击下一步时
     */
    public static ValidatorTree getToNextValidatorTreeForDesign(ValidateContext<SalaryStandardEntryData> validateContext, SalaryStandardEntryData entryData) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorTree.ValidatorNode mustInputNode = new ValidatorTree.ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError));
        ValidatorTree.ValidatorNode completeNode = new ValidatorTree.ValidatorNode(new StdDesignerCompleteValidator(validateContext, ErrorLevel.Warning));
        ValidatorTree.ValidatorNode weakCompleteNode = new ValidatorTree.ValidatorNode(new StdDesignerWeakCompleteValidator(validateContext, ErrorLevel.Warning));
        // Must-input stays fatal while both completeness checks drop to Warning, and weak
        // completeness is attached under the completeness node rather than the root.
        tree.addNode(tree.getRoot(), mustInputNode);
        tree.addNode(tree.getRoot(), completeNode);
        tree.addNode(completeNode, weakCompleteNode);
        return tree;
    }

    /**
     * 标准表设计器 切换模块或者按钮前
     */
    public static ValidatorTree getMustValidatorTreeForContrast(ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        // Single fatal must-input check for contrast properties, the contrast counterpart of the
        // designer must-input tree.
        ValidatorTree.ValidatorNode mustInputNode = new ValidatorTree.ValidatorNode(new StdContrastPropMustInputValidator(validateContext, ErrorLevel.FatalError));
        tree.addNode(tree.getRoot(), mustInputNode);
        return tree;
    }

    /**
     * 标准表设计器 点击下一步时
     */
    public static ValidatorTree getValidatorTreeForContrast(ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorTree.ValidatorNode propCompleNode = new ValidatorTree.ValidatorNode(new StdContrastPropCompleteValidator(validateContext, ErrorLevel.Warning));
        ValidatorTree.ValidatorNode setGradeRankNode = new ValidatorTree.ValidatorNode(new StdContrastSetGradeRankValidator(validateContext, ErrorLevel.Warning));
        ValidatorTree.ValidatorNode propOverrideNode = new ValidatorTree.ValidatorNode(new StdContrastPropOverrideValidator(validateContext, ErrorLevel.Warning));
        // All three contrast checks report as Warning. The override check hangs under the
        // grade-rank setting node, while property completeness sits directly under the root.
        tree.addNode(tree.getRoot(), propCompleNode);
        tree.addNode(tree.getRoot(), setGradeRankNode);
        tree.addNode(setGradeRankNode, propOverrideNode);
        return tree;
    }

    /**
     * 标准表设计器 计算税前工资时
     */
    public static ValidatorTree getValidatorTreeForCal(ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorTree.ValidatorNode mustInputNode = new ValidatorTree.ValidatorNode(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError));
        ValidatorTree.ValidatorNode completeNode = new ValidatorTree.ValidatorNode(new StdDesignerCompleteValidator(validateContext, ErrorLevel.FatalError));
        ValidatorTree.ValidatorNode weakCompleteNode = new ValidatorTree.ValidatorNode(new StdDesignerWeakCompleteValidator(validateContext, ErrorLevel.Error));
        // Unlike the next-step tree, this one chains all three nodes so that each is a child of
        // the previous one, and weak completeness reports at Error rather than Warning.
        tree.addNode(tree.getRoot(), mustInputNode);
        tree.addNode(mustInputNode, completeNode);
        tree.addNode(completeNode, weakCompleteNode);
        return tree;
    }
}
