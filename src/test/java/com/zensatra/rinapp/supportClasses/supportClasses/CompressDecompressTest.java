/*
 * Zips a folder holding a file and a nested subfolder, then unzips the archive elsewhere. The
 * files must come back byte for byte under a folder named after the source. A missing source makes
 * zipFileAtPath return false and write no archive. TemporaryFolder removes everything after each
 * test.
 */
package com.zensatra.rinapp.supportClasses.supportClasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CompressDecompressTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aZippedFolderUnzipsToTheSameFilesUnderItsName() throws IOException {
        File folder = temp.newFolder("audio");
        Files.write(new File(folder, "AUD_1.mp3").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        new File(folder, "takes").mkdir();
        Files.write(new File(folder, "takes/AUD_2.mp3").toPath(), "second".getBytes(StandardCharsets.UTF_8));
        // The archive path is the folder path plus ".zip", so it sits beside the folder being
        // zipped rather than inside it.
        String zip = folder.getPath() + ".zip";

        assertTrue(CompressDecompress.zipFileAtPath(folder.getPath(), zip));

        File out = temp.newFolder("out");
        // unzip reads from an open stream, which the try-with-resources block closes afterwards.
        try (InputStream in = new FileInputStream(zip)) {
            CompressDecompress.unzip(in, out.getPath());
        }
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(out, "audio/AUD_1.mp3").toPath()));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(out, "audio/takes/AUD_2.mp3").toPath()));
    }

    @Test
    public void aMissingSourceFailsAndLeavesNoArchive() throws IOException {
        String zip = temp.getRoot().getPath() + "/none.zip";
        assertFalse(CompressDecompress.zipFileAtPath(temp.getRoot().getPath() + "/none", zip));
        assertFalse(new File(zip).exists());
    }
}
