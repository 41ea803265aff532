// Stand-in for the platform class kd.bos.print.core.service.PrtAttach: only the members this project calls.
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

/** The files a print work produced. */
public class PrtAttach {
    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    public static class AttachDetail {
        private final String fileName;
        private final String filePath;
        private final long fileSize;

        public AttachDetail(String fileName, String filePath, long fileSize) {
            this.fileName = fileName;
            this.filePath = filePath;
            this.fileSize = fileSize;
        }

        public String getFileName() {
            return fileName;
        }

        /** The stored path in the attachment file service. */
        public String getFilePath() {
            return filePath;
        }

        public long getFileSize() {
            return fileSize;
        }
    }
}
