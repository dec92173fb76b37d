// Stand-in for the ad SDK's log library (app.logging.core.util.FileUtil): reads a whole file.
package app.logging.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil {
    private FileUtil() {
    }

    public static byte[] readBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
