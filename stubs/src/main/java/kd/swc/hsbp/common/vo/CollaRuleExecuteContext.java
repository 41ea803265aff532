// Stand-in for the platform class kd.swc.hsbp.common.vo.CollaRuleExecuteContext: only the members this project calls.
package kd.swc.hsbp.common.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollaRuleExecuteContext {
    private Map<String, Object> msgEntity = new HashMap<>();
    private final Map<String, Object> result = new HashMap<>();
    private final List<String> warnMsgs = new ArrayList<>();
    private String taskCenterClass;
    private Long taskCenterId;

    public Map<String, Object> getMsgEntity() {
        return msgEntity;
    }

    public void setMsgEntity(Map<String, Object> msgEntity) {
        this.msgEntity = msgEntity;
    }

    public Map<String, Object> getResult() {
        return result;
    }

    public List<String> getWarnMsgs() {
        return warnMsgs;
    }

    public String getTaskCenterClass() {
        return taskCenterClass;
    }

    public void setTaskCenterClass(String taskCenterClass) {
        this.taskCenterClass = taskCenterClass;
    }

    public Long getTaskCenterId() {
        return taskCenterId;
    }

    public void setTaskCenterId(Long taskCenterId) {
        this.taskCenterId = taskCenterId;
    }
}
