/*
 * Types of decision graph, each tied to an int code; only the nine-box type exists.
 */
package kd.swc.hcdm.business.enums;

/**
 * @Description : 定调薪决策图类型
 */
public enum AdjDecisionGraphType {
    NINE_FLEX(1),//基于九方箱的决策图
    ;

    private int code;

    AdjDecisionGraphType(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    /**
     * Linear scan; an unknown code returns null.
     */
    public static AdjDecisionGraphType getByCode(int code){
        for (AdjDecisionGraphType value : AdjDecisionGraphType.values()) {
            if(code == value.code){
                return value;
            }
        }
        return null;
    }
}
