// Stand-in for the platform class kd.bos.util.FileNameUtils: only the members this project calls.
package kd.bos.util;

/** Storage paths of files, built from the parts the caller gives. */
public class FileNameUtils {
    public static String getAttachmentFileName(String tenantId, String accountId, Object attPk, String fileName) {
        return "/" + tenantId + "/" + accountId + "/attachment/" + attPk + "/" + fileName;
    }

    public static String getImageFileName(String tenantId, String accountId, String appId, String formId,
            long timestamp, String fileName) {
        return "/" + tenantId + "/" + accountId + "/image/" + appId + "/" + formId + "/" + timestamp + "/" + fileName;
    }
}
