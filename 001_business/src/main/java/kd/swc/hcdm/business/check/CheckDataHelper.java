/*
 * Runs one data check through an ICheckService and turns the outcome into a localized status line
 * that starts with checkRequire and ends with a newline. With no service, the text says no check
 * is implemented. A null result gives a plain failure and a successful result gives a success
 * line. Any other result gives a failure line followed by an indented list of the returned data
 * items.
 */
package kd.swc.hcdm.business.check;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.util.BaseResult;

public class CheckDataHelper {

    private static Log logger = LogFactory.getLog(CheckDataHelper.class);

    public static String checkPoint(ICheckService checkService, String checkRequire, DBRoute dbRoute, String checkSql) {
        if (checkService == null) {
            logger.error("no ICheckService impl found.");
            return assembleFailImpl(checkRequire);
        }
        // A null result is treated as a failure but lists no data.
        BaseResult<Set<Object>> setBaseResult = checkService.doCheck(dbRoute, checkSql);
        if (setBaseResult == null) {
            return assembleFailDesc(checkRequire);
        } else if (setBaseResult.isSuccess()) {
            return assembleSuccessDesc(checkRequire);
        } else {
            StringBuilder sbMsg = new StringBuilder();
            sbMsg.append(assembleFailDesc(checkRequire));
            // The {0} and {1} placeholders are filled with an indent and a newline. A further
            // indent is then added so the items start on an indented line.
            sbMsg.append(ResManager.loadKDString("{0}数据列表：{1}", "CheckDataHelper_0", "swc-hcdm-business",
                "    ",
                "\n")).append("    ");
            Set<Object> data = setBaseResult.getData();
            if (data != null && !data.isEmpty()) {
                // Null items are skipped, and every item is followed by a comma, including the
                // last; for example, items a and b give "a,b,".
                for (Object datum : data) {
                    if (datum != null) {
                        sbMsg.append(datum).append(',');
                    }
                }
            }
            return sbMsg.append("\n").toString();
        }

    }

    public static String assembleSuccessDesc(String checkRequire) {
        // checkRequire is joined into the format pattern itself, so any % in it is read by
        // String.format as a format specifier.
        return String.format(checkRequire + " %1$s%2$s"
            , ResManager.loadKDString("成功。", "CheckDataHelper_1", "swc-hcdm-business"), "\n");
    }

    public static String assembleFailDesc(String checkRequire) {
        return String.format(checkRequire + " %1$s%2$s"
            , ResManager.loadKDString("失败。", "CheckDataHelper_2", "swc-hcdm-business"), "\n");
    }

    public static String assembleFailImpl(String checkRequire) {
        // Uses two spaces before the message, where the other two builders use one.
        return String.format(checkRequire + "  %1$s%2$s"
            , ResManager.loadKDString("失败。没有实现该场景的检查方法。", "CheckDataHelper_3", "swc-hcdm-business"), "\n");
    }
}
