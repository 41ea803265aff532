// Stand-in for the platform class kd.bos.fileservice.FileServiceFactory: only the members this project calls.
package kd.bos.fileservice;

import kd.bos.host.TempFileService;

public class FileServiceFactory {
    public static FileService getAttachmentFileService() {
        return TempFileService.get();
    }
}
