/*
 * Creates form field edit controls by field type through reflection. A static block caches this
 * class's declared methods by name, and maps each type string to three method names, of which
 * index 2 names the edit creator. invokeCreateFieldEdit looks that name up and invokes it as a
 * static method. Each creator binds the control to its key, entry key and view, and the
 * multi-basedata creator also configures F7 selection and a status filter.
 */
package kd.swc.hcdm.business.salarystandard;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.AmountEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.swc.hcdm.common.entity.salarystandard.FieldEditGenerationParam;

/**
 * 字段生成
 */
public class FieldGenerator {

    private static final Log logger = LogFactory.getLog(FieldGenerator.class);
    // 存放<fieldType,methodName[]>
    private static Map<String, String[]> fieldTypeFunctionMap = new HashMap<>(4);
    /**
     * Method cache keyed by simple name. putIfAbsent keeps only the first method returned for a
     * name, so a creator should not be overloaded if its lookup is to be predictable.
     */
    private static Map<String, Method> functionMap = new HashMap<>(16);
    // 方法在数组里的下标
    private static final int EDIT_FUNCTION_INDEX = 2;

    public static final String TEXT_FIELD_TYPE = "textfield";
    public static final String DECIMAL_FIELD_TYPE = "decimalfield";
    public static final String INTEGER_FIELD_TYPE = "integerfield";
    public static final String AMOUNT_FIELD_TYPE = "amountfield";
    public static final String MULBASEDATA_FIELD_TYPE = "mulbasedatafield";

    public static final String LOCK_STRING = "new,edit,view,submit,audit";

    public static final String CURRENCY_FIELD_KEY = "currencyfield";

    static {
        // getDeclaredMethods returns methods of every access level, so private helpers such as
        // getMethodFromCache are cached too.
        Method[] methods = FieldGenerator.class.getDeclaredMethods();
        for (Method method : methods) {
            functionMap.putIfAbsent(method.getName(),method);
        }

        // Each array holds names ending in Ap, Prop and Edit, in that order; invokeCreateFieldEdit
        // reads only the entry at EDIT_FUNCTION_INDEX.
        fieldTypeFunctionMap.put(FieldGenerator.INTEGER_FIELD_TYPE,
                new String[] {"createIntegerFieldAp", "createIntegerProp", "createIntegerEdit"});
        fieldTypeFunctionMap.put(FieldGenerator.TEXT_FIELD_TYPE,
                new String[] {"createTextFieldAp", "createTextProp", "createTextEdit"});
        fieldTypeFunctionMap.put(FieldGenerator.DECIMAL_FIELD_TYPE,
                new String[]{"createDecimalFieldAp", "createDecimalProp", "createDecimalEdit"});

        fieldTypeFunctionMap.put(FieldGenerator.AMOUNT_FIELD_TYPE,
                new String[]{"createAmountFieldAp", "createAmountProp", "createAmountEdit"});

        // 多选基础资料字段生成
        fieldTypeFunctionMap.put(FieldGenerator.MULBASEDATA_FIELD_TYPE,
                new String[]{"createMulBaseDataFieldAp", "createMulBaseDataProp", "createMulBaseDataEdit"});
    }


    /**
     * Returns null for an unregistered field type, and also when the chosen name is not in
     * functionMap. For a registered type the index must be 0 to 2, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static Method getMethodFromCache(String fieldType, int propFunctionIndex) {
        String[] methodNames = fieldTypeFunctionMap.get(fieldType);
        if (methodNames == null || methodNames.length == 0) {
            return null;
        }
        String methodName = methodNames[propFunctionIndex];
        return functionMap.get(methodName);
    }

    /**
     * 根据值类型生成控件，只生成控件，属性设置交给上层，但控件最基本属性设置一下
     */
    public static FieldEdit invokeCreateFieldEdit(FieldEditGenerationParam generationParam, String fieldType) {
        // Unknown field types yield null instead of an exception.
        Method function = getMethodFromCache(fieldType, FieldGenerator.EDIT_FUNCTION_INDEX);
        if (function == null) {
            return null;
        }
        try {
            // The class object passed as receiver is ignored because the creators are static.
            // Reflection failures, including exceptions thrown inside the creator, are logged and
            // turned into null.
            return (FieldEdit) function.invoke(FieldGenerator.class, generationParam);
        } catch (Exception e) {
            logger.error("method invoke error,fieldType = {},methodName = {}",fieldType,function.getName());
            return null;
        }
    }

    public static FieldEdit createTextEdit(FieldEditGenerationParam param) {
        // This wiring is shared by the text, integer, amount and decimal creators: the control
        // gets its key, entry and form view, and all other properties are left to the caller.
        TextEdit edit = new TextEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    public static FieldEdit createIntegerEdit(FieldEditGenerationParam param) {
        IntegerEdit edit = new IntegerEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    public static FieldEdit createMulBaseDataEdit(FieldEditGenerationParam param) {
        MulBasedataEdit edit = new MulBasedataEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        // Batch fill and multiple selection in the F7 picker are both turned off.
        edit.setF7BatchFill(false);
        edit.setF7MultipleSelect(false);

        // Precondition: the form model's entity type must hold a field under param.getKey() that
        // is a MulBasedataProp; otherwise the cast or the call after it fails.
        MulBasedataProp prop = (MulBasedataProp)param.getFormView().getModel().getDataEntityType().getAllFields().get(param.getKey());
        String propBaseEntityId =prop.getBaseEntityId();
        MainEntityType MainEntityType = MetadataServiceHelper.getDataEntityType(propBaseEntityId);
        Map<String, IDataEntityProperty> allFields = MainEntityType.getAllFields();
        // The filter status = C is added only when the referenced base entity defines a status
        // field, so entities without one are left unfiltered.
        if (allFields.containsKey("status")) {
            edit.setQFilter(new QFilter("status", "=", "C"));
        }
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    public static FieldEdit createAmountEdit(FieldEditGenerationParam param) {
        AmountEdit edit = new AmountEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }

    public static FieldEdit createDecimalEdit(FieldEditGenerationParam param) {
        DecimalEdit edit = new DecimalEdit();
        edit.setKey(param.getKey());
        edit.setEntryKey(param.getEntryKey());
        edit.setView(param.getFormView());
        edit.setEntryControlKey(param.getEntryKey());
        return edit;
    }



}
