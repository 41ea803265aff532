/*
 * Wraps one event string, fixed at construction and never changed.
 */
package kd.swc.hcdm.common.entity.adjfile;

/**
 * 定调薪事件
 */
public class DecAdjSalaryEvent {

    private final String event;

    public DecAdjSalaryEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
