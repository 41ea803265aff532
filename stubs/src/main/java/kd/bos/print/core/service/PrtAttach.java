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
        private final String filePath;

        public AttachDetail(String filePath) {
            this.filePath = filePath;
        }

        /** The stored path in the attachment file service. */
        public String getFilePath() {
            return filePath;
        }
    }
}
