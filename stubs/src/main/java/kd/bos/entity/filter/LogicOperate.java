// Stand-in for the platform enum kd.bos.entity.filter.LogicOperate: only the members this project calls.
package kd.bos.entity.filter;

public enum LogicOperate {
    AND, OR
}
