/*
 * Picks the flow-in or the flow-out handler singleton from a flow-type code.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile.handler;

/**
 * 定调薪档案协作处理类工厂
 */
public class CollaAdjSalFileHandlerFactory {

    /**
     * 流入
     */
    private static final String FLOW_IN = "1";

    /**
     * 流出
     */
    private static final String FLOW_OUT = "2";

    /**
     * 根据流向类型（流入、流出）获取对应的处理类，非流入时均按流出处理
     * @param flowType 流向类型
     * @return ICollaAdjSalFileHandler
     */
    public static ICollaAdjSalFileHandler create(String flowType) {
        // Only "1" selects flow-in; default falls through into the FLOW_OUT case, so "2" and any
        // other string get flow-out, and a null code throws NullPointerException.
        switch (flowType) {
            case FLOW_IN:
                return CollaAdjSalFileFlowInHandler.getInstance();
            default:
            case FLOW_OUT:
                return CollaAdjSalFileFlowOutHandler.getInstance();
        }
    }

}
