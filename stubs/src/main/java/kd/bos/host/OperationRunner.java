// Part of the stand-in host: runs one operation (plug-ins, validators, the operation's own action) on data entities.
package kd.bos.host;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.interaction.KDInteractionException;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The operation host. For an entity and operation key it creates the classes that
 * {@link PlugInRegistry} lists (operation plug-ins, and validators no plug-in adds) and runs, in
 * order: initialize, onPreparePropertys, onAddValidators, every validator (entities with an error
 * drop out), beforeExecuteOperationTransaction, beginOperationTransaction, the operation's own
 * action (save, submit, saveafteraudit, abandon and hr_decadjrecordimportsave store the entities, giving a blank number or bill number
 * the next number of the entity's code rule; delete removes them),
 * endOperationTransaction, afterExecuteOperationTransaction, onReturnOperation. An exception in the transaction steps calls
 * rollbackOperation and fails the result. A {@link KDInteractionException} stops the run and puts
 * its question into the result ({@link OperationResult#getInteractionContext()}).
 */
public final class OperationRunner {

    private static final Map<String, String> OPERATION_NAMES = new LinkedHashMap<>();
    /** The operation keys whose own action stores the data entities. */
    private static final Set<String> STORING_KEYS = Set.of("save", "submit", "saveafteraudit", "abandon", "hr_decadjrecordimportsave");

    static {
        OPERATION_NAMES.put("save", "保存");
        OPERATION_NAMES.put("submit", "提交");
        OPERATION_NAMES.put("unsubmit", "撤销");
        OPERATION_NAMES.put("audit", "审核");
        OPERATION_NAMES.put("unaudit", "反审核");
        OPERATION_NAMES.put("delete", "删除");
        OPERATION_NAMES.put("enable", "启用");
        OPERATION_NAMES.put("disable", "禁用");
    }

    private OperationRunner() {
    }

    /** The display name of an operation key: the common keys' names, else the key itself. */
    public static String operationName(String operationKey) {
        return OPERATION_NAMES.getOrDefault(operationKey, operationKey);
    }

    public static OperationResult run(String entity, String operationKey, DynamicObject[] dataEntities,
            OperateOption option) {
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        DynamicObject[] all = dataEntities == null ? new DynamicObject[0] : dataEntities.clone();
        OperationResult result = new OperationResult();
        result.setBillCount(all.length);

        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        List<AbstractValidator> registeredValidators = new ArrayList<>();
        try {
            for (String className : PlugInRegistry.operationPlugIns(entity, operationKey)) {
                Object instance = TypesContainer.createInstance(className);
                if (instance instanceof AbstractOperationServicePlugIn) {
                    plugIns.add((AbstractOperationServicePlugIn) instance);
                } else if (instance instanceof AbstractValidator) {
                    registeredValidators.add((AbstractValidator) instance);
                } else {
                    throw new IllegalStateException(className + " is neither an operation plug-in nor a validator");
                }
            }
        } catch (RuntimeException e) {
            return fail(result, e);
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.setOption(operateOption);
            plugIn.setOperationResult(result);
        }

        ValidateContext context = new ValidateContext(entity);
        result.setValidateResult(context.getValidateResults());
        DynamicObject[] passed;
        try {
            InitOperationArgs initArgs = new InitOperationArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.initialize(initArgs);
            }
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onPreparePropertys(prepareArgs);
            }
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onAddValidators(validatorArgs);
            }
            List<AbstractValidator> validators = new ArrayList<>(validatorArgs.getValidators());
            validators.addAll(registeredValidators);
            if ("save".equals(operationKey) || "submit".equals(operationKey)) {
                validators.add(new BaseDataCtrlValidator(entity));
            }
            passed = validate(operationKey, operateOption, context, validators, all);

            if (passed.length < all.length) {
                result.setSuccess(false);
                result.setMessage(joinErrors(result));
            }
            if (passed.length == 0 && all.length > 0) {
                returnOperation(plugIns, result);
                return result;
            }
            BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, passed);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beforeExecuteOperationTransaction(beforeArgs);
            }
        } catch (KDInteractionException e) {
            return interaction(result, e);
        } catch (RuntimeException e) {
            return fail(result, e);
        }

        List<Object> successPkIds;
        try {
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey, passed);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(beginArgs);
            }
            successPkIds = execute(entity, operationKey, passed);
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operationKey, passed);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.endOperationTransaction(endArgs);
            }
        } catch (RuntimeException e) {
            RollbackOperationArgs rollbackArgs = new RollbackOperationArgs();
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                try {
                    plugIn.rollbackOperation(rollbackArgs);
                } catch (RuntimeException rollbackError) {
                    rollbackError.printStackTrace();
                }
            }
            if (e instanceof KDInteractionException) {
                return interaction(result, (KDInteractionException) e);
            }
            fail(result, e);
            returnOperation(plugIns, result);
            return result;
        }
        result.setSuccessPkIds(successPkIds);

        try {
            AfterOperationArgs afterArgs = new AfterOperationArgs(operationKey, passed);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.afterExecuteOperationTransaction(afterArgs);
            }
            returnOperation(plugIns, result);
        } catch (KDInteractionException e) {
            return interaction(result, e);
        } catch (RuntimeException e) {
            // the transaction has already ended: the stored entities stay among the successful ones
            fail(result, e);
            result.setSuccessPkIds(successPkIds);
        }
        return result;
    }

    /** Runs the validators in turn; each sees only the entities no earlier validator rejected. */
    private static DynamicObject[] validate(String operationKey, OperateOption option,
            ValidateContext context, List<AbstractValidator> validators, DynamicObject[] all) {
        List<Integer> remaining = new ArrayList<>();
        for (int i = 0; i < all.length; i++) {
            remaining.add(i);
        }
        for (AbstractValidator validator : validators) {
            if (remaining.isEmpty() && all.length > 0) {
                break;
            }
            ExtendedDataEntity[] extended = new ExtendedDataEntity[remaining.size()];
            for (int i = 0; i < extended.length; i++) {
                int index = remaining.get(i);
                extended[i] = new ExtendedDataEntity(all[index], index);
            }
            validator.setValidateContext(context);
            validator.setDataEntities(extended);
            validator.setOperateKey(operationKey);
            validator.setOperationName(operationName(operationKey));
            validator.setOption(option);
            context.getValidateResults().addValidateError(validator.getValidateResult());
            validator.initializeConfiguration();
            validator.validate();
            Set<Integer> rejected = new HashSet<>();
            for (OperateErrorInfo info : validator.getValidateResult().getAllErrorInfo()) {
                if (!info.isError()) {
                    continue;
                }
                if (info.getDataEntityIndex() >= 0) {
                    rejected.add(info.getDataEntityIndex());
                } else {
                    rejected.addAll(remaining);
                }
            }
            remaining.removeAll(rejected);
        }
        DynamicObject[] passed = new DynamicObject[remaining.size()];
        for (int i = 0; i < passed.length; i++) {
            passed[i] = all[remaining.get(i)];
        }
        return passed;
    }

    /** The operation's own action; gives the primary keys of the entities it handled. */
    private static List<Object> execute(String entity, String operationKey, DynamicObject[] passed) {
        if (STORING_KEYS.contains(operationKey)) {
            List<DynamicObject> numbered = new ArrayList<>();
            for (DynamicObject dataEntity : passed) {
                if (dataEntity.containsProperty("number") || dataEntity.containsProperty("billno")) {
                    numbered.add(dataEntity);
                }
            }
            CodeRuleServiceHelper.injectNumbers(entity, numbered);
            SaveServiceHelper.save(passed);
        }
        List<Object> pkIds = new ArrayList<>(passed.length);
        for (DynamicObject dataEntity : passed) {
            pkIds.add(dataEntity.getPkValue());
        }
        if ("delete".equals(operationKey)) {
            MemoryStore.delete(entity, pkIds);
        }
        return pkIds;
    }

    private static void returnOperation(List<AbstractOperationServicePlugIn> plugIns, OperationResult result) {
        ReturnOperationArgs returnArgs = new ReturnOperationArgs(result);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.onReturnOperation(returnArgs);
        }
    }

    private static OperationResult interaction(OperationResult result, KDInteractionException e) {
        result.setSuccess(false);
        result.setSuccessPkIds(new ArrayList<>());
        result.setInteractionContext(e.getInteractionContext());
        result.setMessage(e.getMessage());
        return result;
    }

    private static OperationResult fail(OperationResult result, RuntimeException e) {
        if (e.getClass() != KDBizException.class) {
            e.printStackTrace();
        }
        String message = e.getMessage() == null ? e.toString() : e.getMessage();
        result.setSuccess(false);
        result.setSuccessPkIds(new ArrayList<>());
        // the message belongs to no data entity: it stays on the result, not among the per-entity infos
        result.setMessage(message);
        return result;
    }

    private static String joinErrors(OperationResult result) {
        StringBuilder text = new StringBuilder();
        for (OperateErrorInfo info : result.getValidateResult().getAllErrorInfo()) {
            if (info.isError()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(info.getMessage());
            }
        }
        return text.toString();
    }
}
