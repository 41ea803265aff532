// Part of the stand-in host: the attachment file service, keeping files in a temporary folder.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;

public final class TempFileService implements FileService {
    /** Full URLs look like {@code <base>?path=<stored path>}; the base is set by system property "host.attachment.url". */
    private static final String BASE_URL = System.getProperty("host.attachment.url", "http://localhost/attachment/download.do");
    private static final TempFileService INSTANCE = new TempFileService();
    private Path root;

    public static TempFileService get() {
        return INSTANCE;
    }

    /** The folder the files are kept in. */
    public synchronized Path root() {
        if (root == null) {
            try {
                root = Files.createTempDirectory("hostfiles");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return root;
    }

    public static String fullUrl(String path) {
        if (path == null || path.contains("path=")) {
            return path;
        }
        return BASE_URL + "?path=" + path;
    }

    /** The stored path named by a full URL or a path. */
    public static String toPath(String urlOrPath) {
        if (urlOrPath == null) {
            return null;
        }
        int at = urlOrPath.indexOf("path=");
        if (at < 0) {
            return urlOrPath;
        }
        String path = urlOrPath.substring(at + 5);
        int amp = path.indexOf('&');
        return amp < 0 ? path : path.substring(0, amp);
    }

    private Path file(String urlOrPath) {
        String path = toPath(urlOrPath);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Path file = root().resolve(path).normalize();
        if (!file.startsWith(root())) {
            throw new IllegalArgumentException("path outside the file store: " + urlOrPath);
        }
        return file;
    }

    @Override
    public String upload(FileItem item) {
        String path = item.getPath() == null ? "/" + item.getFileName() : item.getPath();
        Path file = file(path);
        try (InputStream in = item.getInputStream()) {
            Files.createDirectories(file.getParent());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    @Override
    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(file(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void delete(String path) {
        try {
            Files.deleteIfExists(file(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean exists(String path) {
        return Files.isRegularFile(file(path));
    }
}
