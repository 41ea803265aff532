// Stand-in for the platform class kd.bos.exception.BosErrorCode: only the members this project calls.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode paramError = new ErrorCode("paramError", "parameter error: %s");
    public static final ErrorCode sQL = new ErrorCode("sQL", "SQL error: %s");
}
