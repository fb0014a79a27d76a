/*
 * Checks ZipManager inside a JUnit temporary folder, made fresh for each test and deleted after
 * it. In the first test, files that are zipped and then unzipped must come back byte for byte
 * under their own names. In the second, an archive whose entry name climbs out of the target
 * folder must make unzip throw without writing anything beside that folder.
 */
package ee.Belderex.SpotlightRoomEscape2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zippedFilesComeBackOut() throws Exception {
        File a = folder.newFile("a.txt");
        File b = folder.newFile("b.bin");
        Files.write(a.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        // Bytes 0 and 255 make sure the content travels as raw bytes rather than as text.
        Files.write(b.toPath(), new byte[] {0, 1, 2, (byte) 255});
        String zip = new File(folder.getRoot(), "out.zip").getPath();

        ZipManager.zip(new String[] {a.getPath(), b.getPath()}, zip);
        File target = new File(folder.getRoot(), "unzipped");
        ZipManager.unzip(zip, target.getPath());

        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(target, "a.txt").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(target, "b.bin").toPath()));
    }

    @Test
    public void anEntryOutsideTheTargetIsRefused() throws Exception {
        File zip = new File(folder.getRoot(), "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name resolves to the folder root's x, one level above target, which is
            // exactly where the last assertion looks.
            out.putNextEntry(new ZipEntry("../x"));
            out.write(1);
        }
        File target = new File(folder.getRoot(), "target");

        // Exception.class accepts whatever exception type unzip throws, checked or unchecked.
        assertThrows(Exception.class, () -> ZipManager.unzip(zip.getPath(), target.getPath()));
        assertFalse(new File(folder.getRoot(), "x").exists());
    }
}
