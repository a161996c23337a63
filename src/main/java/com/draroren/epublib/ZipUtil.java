/*
 * Extracts a zip archive into a target directory in two passes, and reports through UnzipInterface
 * when the calling Activity implements it. unzip walks every entry once, checks that it resolves
 * inside the target, and creates folders. It copies at once any file whose immediate parent folder
 * is not named "Video" or "Audio", and collects those others in a map. After the first pass closes
 * the archive and signals completion, unzipBigFiles reopens it and copies the collected entries,
 * sending a progress value after each one.
 */
package com.draroren.epublib;

import android.app.Activity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Callbacks an Activity may implement. ZipUtil checks with instanceof before each call, so an
     * Activity without this interface gets no notice of success, failure or progress.
     */
    public interface UnzipInterface {
        void onUnzipComplete();

        void onUnzipError();

        void onUnzipProgressChanged(int progress);
    }

    //region Unzip

    public static void unzip(Activity activity, File file, File epubDir) {
        try {
            ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);
            // Maps the deferred entries to their destination files; being a HashMap, it does not
            // keep archive order for the second pass.
            Map<ZipEntry, File> bigZipEntryFiles = new HashMap<>();
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The trailing separator makes the prefix test exact, so a sibling folder such as
            // "epub2" does not pass for a target named "epub".
            String epubDirPath = epubDir.getCanonicalPath() + File.separator;
            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();
                File entryDestination = new File(epubDir, entry.getName());
                // reject entries that would be written outside the target directory
                if (!entryDestination.getCanonicalPath().startsWith(epubDirPath))
                    throw new IOException("Zip entry outside of target directory: " + entry.getName());
                File dirFile;
                if (entry.isDirectory()) dirFile = entryDestination;
                else dirFile = entryDestination.getParentFile();

                // Parent folders are created for file entries too, since an archive need not list
                // a directory entry before the files inside it.
                if (!dirFile.isDirectory() && !dirFile.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: "
                            + dirFile.getAbsolutePath());

                if (entry.isDirectory()) continue;

                // files inside "Video" or "Audio" folders are extracted later with progress updates
                String parent = dirFile.getAbsolutePath().substring(dirFile.getAbsolutePath().lastIndexOf("/") + 1, dirFile.getAbsolutePath().length());
                if (!(parent.equals("Video") || parent.equals("Audio"))) {
                    InputStream is = zipFile.getInputStream(entry);
                    OutputStream os = new FileOutputStream(entryDestination);
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        os.write(data, 0, count);
                    }
                    is.close();
                    os.close();
                } else {
                    bigZipEntryFiles.put(entry, entryDestination);
                }
            }
            zipFile.close();
            // Completion is reported before the deferred files are copied, so progress callbacks
            // can arrive after onUnzipComplete.
            if (activity instanceof UnzipInterface) ((UnzipInterface) activity).onUnzipComplete();
            unzipBigFiles(activity, file, bigZipEntryFiles);
        } catch (Exception e) {
            // Any failure in the first pass lands here, including the directory check; files
            // already written stay on disk and the deferred pass does not run.
            if (activity instanceof UnzipInterface) ((UnzipInterface) activity).onUnzipError();
        }

    }


    private static void unzipBigFiles(Activity activity, File file, Map<ZipEntry, File> bigZipEntryFiles) {
        try {
            if (bigZipEntryFiles.size() > 0) {
                // The archive is opened again because the first pass already closed its handle.
                ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);
                // Integer step per file, e.g. 3 files give 33, and more than 100 files give 0; the
                // first report is sent before any copying starts.
                int totalProgress = 100 / bigZipEntryFiles.size();
                int progress = totalProgress;
                if (activity instanceof UnzipInterface) ((UnzipInterface) activity).onUnzipProgressChanged(progress);
                for (Map.Entry<ZipEntry, File> entry : bigZipEntryFiles.entrySet()) {
                    InputStream is = zipFile.getInputStream(entry.getKey());
                    OutputStream os = new FileOutputStream(entry.getValue());
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = is.read(data)) != -1) {
                        os.write(data, 0, count);
                    }
                    is.close();
                    os.close();
                    progress += totalProgress;
                    if (activity instanceof UnzipInterface) ((UnzipInterface) activity).onUnzipProgressChanged(progress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity instanceof UnzipInterface) ((UnzipInterface) activity).onUnzipError();
        }
    }

    //endregion

}
