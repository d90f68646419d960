/*
 * Reads and writes whole files as UTF-8 text.
 */
package com.ak.android.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtil {

    /**
     * Replaces any existing content, and closes the stream even if the write fails.
     */
    public static void writeString(File file, String content) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            CloseUtil.close(out);
        }
    }

    public static String readString(File file) throws IOException {
        // Loads the whole file into memory at once.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
