// Stand-in for the platform class kd.bos.fileservice.extension.FileServiceExtFactory: only the members this project calls.
package kd.bos.fileservice.extension;

import kd.bos.host.TempFileService;

public class FileServiceExtFactory {
    public static FileServiceExt getAttachFileServiceExt() {
        // No storage extension is installed: the stored path is the real path.
        return TempFileService::toPath;
    }
}
