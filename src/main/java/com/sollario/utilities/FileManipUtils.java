package com.sollario.utilities;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files of the app: its assets and its own files.
 */
public class FileManipUtils {

    /** The text of an asset, null when it can't be read. */
    public static String loadAssetTextAsString(Context context, String name) {
        try (InputStream input = context.getAssets().open(name)) {
            return read(input);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of a file in the app's files dir, null when there is none. */
    public static String loadFile(Context context, String name) {
        if (context == null) return null;
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) return null;
        try (InputStream input = new FileInputStream(file)) {
            return read(input);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text to a file in the app's files dir; true when written. */
    public static boolean saveToFile(Context context, String content, String name) {
        if (context == null || content == null) return false;
        try (OutputStream output = new FileOutputStream(new File(context.getFilesDir(), name))) {
            output.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1) output.write(buffer, 0, count);
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
}
