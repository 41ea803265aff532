/*
 * Validates raw import values and converts them into BigDecimal against a configured data scope,
 * total precision and scale. checkVal runs checkType, converts, then tests scope, decimal places
 * and integer digits in that order. Because the tests form an else-if chain, only the first
 * failure is reported, as a single message. The scope is an interval string such as "[0,100)": a
 * bracket marks an inclusive end and an empty side means unbounded. maxScope, minScope and the two
 * mark methods re-parse it on every call, and parseScopeValue renders it back for messages.
 */
package kd.swc.hcdm.business.converter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hsbp.business.imports.ValidateResults;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class DecimalConverter implements Converter{
    /**
     * Interval text like "[0,100]" or "(0,)"; a null or empty value disables the scope check
     * entirely.
     */
    private String dataScope;
    /**
     * Total digits allowed; precision minus scale gives the number of integer digits allowed.
     */
    private int precision;
    private int scale;

    /**
     * Leaves dataScope null and precision and scale at 0, so the setters are needed before
     * checkVal. With both at 0, every value fails the integer-digit check, since even 0 has
     * precision 1.
     */
    public DecimalConverter(){

    }
    public DecimalConverter(String dataScope, int precision, int scale) {
        this.dataScope = dataScope;
        this.precision = precision;
        this.scale = scale;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getDataScope() {
        return dataScope;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    @Override
    public ValidateResults checkType(Object val) {
        // Boxed primitive types are accepted first. Other Number subclasses such as BigDecimal
        // also pass, and Strings pass only when NumberUtils.isNumber accepts them. A null val
        // throws from getClass.
        boolean checkPassed = checkBaseNumberType(val.getClass());
        if(!checkPassed && val instanceof Number){
            checkPassed = true;
        }
        if(!checkPassed && val instanceof String){
            checkPassed = NumberUtils.isNumber((String)val);
        }
        ValidateResults result = new ValidateResults(ErrorLevel.Error);
        if(!checkPassed){
            result.addErrorMsgs(Lists.newArrayList(ResManager.loadKDString("类型错误，请确保数据是数字类型", "DecimalConverter_0", "swc-hcdm-business", new Object[0])));
        }
        return result;
    }

    @Override
    public ValidateResults checkVal(Object val) {
        return checkVal(val, false);
    }

    /**
     * With ignoreScaleCheck set, values with too many decimal places pass unchanged; they are not
     * rounded here.
     */
    public ValidateResults checkVal(Object val, boolean ignoreScaleCheck){
        ValidateResults typeResult = checkType(val);
        if(!typeResult.isSuccess()){
            return typeResult;
        }
        BigDecimal convertVal = convert(val);
        boolean checkPassed = true;
        String errorMsg = null;
        // These locals shadow the fields. For example, 123.45 has precision 5 and scale 2, so its
        // 3 integer digits are compared with this.precision - this.scale.
        int precision = convertVal.precision();
        int scale = convertVal.scale();
        int integerBit = this.precision - this.scale;
        if(!isInDataScope(convertVal)){
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("请填写数值在{0}范围内的数据。", "DecimalConverter_3", "swc-hcdm-business", new Object[0]), parseScopeValue());

            BigDecimal minScope = minScope();
            boolean minScopeMark = minScopeMark();
            boolean maxScopeMark = maxScopeMark();

            // When only a lower bound exists and the value falls below it, a bound-specific
            // message replaces the interval one. With scope "[0,)" and value -1, the marks are "<"
            // and ">=" around 0.
            if(maxScope() == null && minScope != null && convertVal.compareTo(minScope) < 0){
                String leftMarkStr = minScopeMark ? "<" : "<=";
                String rightMarkStr = minScopeMark ? ">=" : ">";
                errorMsg =
                    ResManager.loadKDString("存在{0}{1}的值，请填写{2}{3}的值。", "DecimalConverter_4", "swc-hcdm-business",
                                            new Object[] {leftMarkStr, minScope, rightMarkStr, minScope});
            }
        }else if(scale > this.scale){
            // Reached only for in-scope values. With this.scale 2, the value 1.234 has scale 3 and
            // fails unless ignoreScaleCheck is set. Trailing zeros count, so "1.200" also has
            // scale 3.
            if(!ignoreScaleCheck){
                checkPassed = false;
                errorMsg = MessageFormat.format(ResManager.loadKDString("数据小数位超过规定长度{0}位，请确保不超过规定长度。", "DecimalConverter_2", "swc-hcdm-business", new Object[0]), this.scale);
            }
        }else if((precision - scale) > integerBit){
            // With precision 10 and scale 2, 8 integer digits are allowed, so 123456789.5
            // (precision 10, scale 1, 9 integer digits) fails. A value with excess decimals never
            // reaches this test, even when ignoreScaleCheck is set, because the chain has already
            // matched.
            checkPassed = false;
            errorMsg = MessageFormat.format(ResManager.loadKDString("数据超过规定长度{0}位，请确保不超过规定长度。", "DecimalConverter_1", "swc-hcdm-business", new Object[0]), integerBit);
        }
        ValidateResults result = new ValidateResults(ErrorLevel.Error);
        if(!checkPassed){
            result.addErrorMsgs(Lists.newArrayList(errorMsg));
        }
        return result;
    }

    /**
     * Renders the scope in interval form with infinities for open sides, e.g. "[0,)" becomes
     * "[0,+∞)".
     */
    private String parseScopeValue(){
        BigDecimal maxScope = maxScope();
        BigDecimal minScope = minScope();
        boolean maxScopeMark = maxScopeMark();
        boolean minScopeMark = minScopeMark();

        String left = minScopeMark ? "[" : "(";
        String right = maxScopeMark ? "]" : ")";
        String leftVal = minScope == null ? "-∞" : minScope.toString();
        String rightVal = maxScope == null ? "+∞" : maxScope.toString();
        return left + leftVal + "," + rightVal + right;
    }

    @Override
    public BigDecimal convert(Object val) {
        // Double and Float go through toString, so 0.1d becomes 0.1 rather than its binary
        // expansion; integer types convert exactly. Returns null for non-numeric input, and
        // checkVal calls this only after checkType.
        if(checkBaseNumberType(val.getClass())){
            return convertFromBaseNumberType(val);
        }
        // other Number types (e.g. BigDecimal) pass checkType as well
        if(val instanceof Number){
            return new BigDecimal(val.toString());
        }
        if(val instanceof String && NumberUtils.isNumber((String)val)){
            return new BigDecimal((String)val);
        }
        return null;
    }

    boolean isInDataScope(BigDecimal val){
        if(StringUtils.isEmpty(dataScope)){
            return true;
        }
        BigDecimal maxScope = maxScope();
        BigDecimal minScope = minScope();
        boolean maxScopeMark = maxScopeMark();
        boolean minScopeMark = minScopeMark();
        boolean result = true;

        // The upper bound is tested first, and the lower bound only while the value still passes.
        // For example, "(0,100]" accepts 100 but rejects 0.
        if(maxScope != null){
            if(maxScopeMark){
                result = val.compareTo(maxScope) <= 0;
            }else{
                result = val.compareTo(maxScope) < 0;
            }
        }
        if(result && minScope != null){
            if(minScopeMark){
                result = val.compareTo(minScope) >= 0;
            }else{
                result = val.compareTo(minScope) > 0;
            }
        }
        return result;
    }

    private boolean checkBaseNumberType(Class<?> className){
        return className.equals(Integer.class) || className.equals(int.class)
                   || className.equals(Byte.class) || className.equals(byte.class)
                   || className.equals(Long.class) || className.equals(long.class)
                   || className.equals(Double.class) || className.equals(double.class)
                   || className.equals(Float.class) || className.equals(float.class)
                   || className.equals(Short.class) || className.equals(short.class);
    }

    private BigDecimal convertFromBaseNumberType(Object val){
        Class<?> className = val.getClass();
        if(className.equals(Integer.class) || className.equals(int.class)){
            return new BigDecimal((Integer) val);
        }else if(className.equals(Byte.class) || className.equals(byte.class)){
            return new BigDecimal((Byte) val);
        }else if(className.equals(Long.class) || className.equals(long.class)){
            return new BigDecimal((Long) val);
        }else if(className.equals(Double.class) || className.equals(double.class)){
            return new BigDecimal(val.toString());
        }else if(className.equals(Float.class) || className.equals(float.class)){
            return new BigDecimal(val.toString());
        }else if(className.equals(Short.class) || className.equals(short.class)){
            return new BigDecimal((Short) val);
        }
        return null;
    }

    /**
     * Drops the last character, the closing bracket, from the text after the first comma:
     * "[0,100)" gives 100, while "[0,)" or a scope with no comma gives null. Non-numeric bound
     * text throws NumberFormatException.
     */
    private BigDecimal maxScope(){
        String scope = StringUtils.substringAfter(dataScope, ",");
        if(StringUtils.isBlank(scope)){
            return null;
        }
        String maxValStr= scope.substring(0, scope.length()-1);
        return StringUtils.isEmpty(maxValStr) ? null : new BigDecimal(maxValStr);
    }
    /**
     * Drops the opening bracket from the text before the first comma, so "(,5]" gives null,
     * meaning no lower bound.
     */
    private BigDecimal minScope(){
        String scope = StringUtils.substringBefore(dataScope, ",");
        if(StringUtils.isBlank(scope)){
            return null;
        }
        String minValStr = scope.substring(1);
        return StringUtils.isEmpty(minValStr) ? null : new BigDecimal(minValStr);
    }
    /**
     * Inclusiveness depends only on the first and last characters of the whole scope string.
     */
    private boolean maxScopeMark(){
        return StringUtils.isNotEmpty(dataScope) && dataScope.endsWith("]");
    }
    private boolean minScopeMark(){
        return StringUtils.isNotEmpty(dataScope) && dataScope.startsWith("[");
    }
}
