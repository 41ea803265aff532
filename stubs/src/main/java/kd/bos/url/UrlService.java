// Stand-in for the platform class kd.bos.url.UrlService: only the members this project calls.
package kd.bos.url;

import kd.bos.host.TempFileService;

public class UrlService {
    public static String getAttachmentFullUrl(String path) {
        return TempFileService.fullUrl(path);
    }
}
