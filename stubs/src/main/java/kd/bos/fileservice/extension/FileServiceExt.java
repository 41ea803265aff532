// Stand-in for the platform's attachment file-service extension: only the members this project calls.
package kd.bos.fileservice.extension;

public interface FileServiceExt {
    String getRealPath(String path);
}
