// Stand-in for the platform interface kd.bos.entity.operate.result.IOperateInfo: only the members this project calls.
package kd.bos.entity.operate.result;

/** One message of an operation result. */
public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
