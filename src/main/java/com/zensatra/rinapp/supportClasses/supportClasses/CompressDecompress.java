package com.zensatra.rinapp.supportClasses.supportClasses;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

/**
 * Packs a file or folder into a zip and unpacks zips from the assets or from any stream.
 */
public class CompressDecompress {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Unpacks an asset zip, e.g. "app_images/images.zip", into the destination folder, keeping
     * the folders inside the archive. Files already there are overwritten. A failure is only
     * logged, so callers check for the file they need afterwards.
     */
    public static void unzipFromAssets(Context context, String zipFile, String destination) {
        try (InputStream inputStream = context.getAssets().open(zipFile)) {
            unzip(inputStream, destination);
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * Unpacks the zip read from inputStream into the destination folder, creating the folders
     * the entries need.
     */
    public static void unzip(InputStream inputStream, String destination) throws IOException {
        File destinationDir = new File(destination);
        destinationDir.mkdirs();
        String destinationPath = destinationDir.getCanonicalPath();
        byte[] buffer = new byte[BUFFER_SIZE];
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File file = new File(destinationDir, entry.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(destinationPath) && !filePath.startsWith(destinationPath + File.separator)) {
                    throw new IOException("Zip entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream outputStream = new FileOutputStream(file)) {
                    int count;
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    /**
     * Zips the file or folder at sourcePath into toLocation. A folder keeps its own name as the
     * top folder of the archive: zipping "/x/audio" stores "audio/AUD_1.mp3". Returns false when
     * the source is missing or writing fails; no partial archive is left behind then.
     */
    public static boolean zipFileAtPath(String sourcePath, String toLocation) {
        File source = new File(sourcePath);
        if (!source.exists())
            return false;
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(toLocation)))) {
            if (source.isDirectory()) {
                zipSubFolder(zipOutputStream, source, source.getName());
            } else {
                addFile(zipOutputStream, source, source.getName());
            }
            return true;
        } catch (IOException e) {
            Timber.e(e);
            new File(toLocation).delete();
            return false;
        }
    }

    private static void zipSubFolder(ZipOutputStream zipOutputStream, File folder, String entryPath) throws IOException {
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            zipOutputStream.putNextEntry(new ZipEntry(entryPath + "/"));
            zipOutputStream.closeEntry();
            return;
        }
        for (File file : files) {
            String path = entryPath + "/" + file.getName();
            if (file.isDirectory()) {
                zipSubFolder(zipOutputStream, file, path);
            } else {
                addFile(zipOutputStream, file, path);
            }
        }
    }

    private static void addFile(ZipOutputStream zipOutputStream, File file, String entryPath) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        zipOutputStream.putNextEntry(new ZipEntry(entryPath));
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, count);
            }
        }
        zipOutputStream.closeEntry();
    }
}
