// Stand-in for the platform interface kd.bos.fileservice.FileService: only the members this project calls.
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {
    String upload(FileItem item);

    InputStream getInputStream(String path);

    void delete(String path);
}
