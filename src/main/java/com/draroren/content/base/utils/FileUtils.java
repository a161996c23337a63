/*
 * Small file and stream helpers. The first reads a whole text stream into a String. The second
 * hands a file path to ContextInfo's security manager for symmetric decryption. The third copies a
 * stream into a named file in the app's cache directory.
 */
package com.draroren.content.base.utils;

import android.content.Context;

import com.draroren.content.base.ContextInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Reads with the platform default charset and appends "\n" after every line, including the
     * last. For example, "a\r\nb" becomes "a\nb\n" and an empty stream gives "".
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }

        // Closing the BufferedReader also closes the wrapped InputStream, so the caller must not
        // reuse it.
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception  {
        // The result depends entirely on the security manager; exceptions from decryption
        // propagate to the caller.
        return ContextInfo.getInstance().getSecurityManager().decryptSymData(new File(filePath));
    }

    /**
     * Writes to the cache directory under fileName, replacing any existing file of that name.
     */
    public static File saveInputStream(Context context, InputStream inputStream,String fileName) throws IOException {
        File targetFile = new File(context.getCacheDir(), fileName);

        try(OutputStream outStream = new FileOutputStream(targetFile )){
            // Copies in 4 KB chunks, writing only the bytes actually read each time, so a short
            // last chunk adds no padding.
            byte[] buffer = new byte[4 * 1024];
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }

            outStream.flush();
        } finally {
            // The input stream is closed here even when writing fails, so the caller hands over
            // ownership of it.
            inputStream.close();
        }

        return targetFile;
    }

}
