/*
 * Checks ArchiveSession and SevenZipArchive against 7z archives built by the 7zz command-line tool
 * and, in one case, by commons-compress. tree builds one shared source directory before the tests,
 * and each test archives part of it and compares the listed or extracted items with the originals.
 * open, byName, crc and extract wrap the session calls the tests repeat. The relative names given
 * to Tools.run and Tools.file are expected to resolve in Tools.dir(), where open and extract look
 * for the archives.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Archives are made with 7zz (Debian's 7zip) and commons-compress. */
class ArchiveTest {
    static Path src;

    @BeforeAll
    static void tree() throws Exception {
        // The tree gives six items counting src itself: src, sub, dir, a.txt, sub/b.bin and
        // empty.txt. a.txt is 6 × 500 = 3000 bytes. dir and empty.txt have no data to pack.
        src = Tools.dir().resolve("src");
        Files.createDirectories(src.resolve("sub"));
        Files.createDirectories(src.resolve("dir"));
        Files.writeString(src.resolve("a.txt"), "alpha ".repeat(500));
        byte[] random = new byte[5000];
        // The fixed seed makes b.bin the same 5000 hard-to-compress bytes on every run.
        new Random(7).nextBytes(random);
        Files.write(src.resolve("sub/b.bin"), random);
        Files.write(src.resolve("empty.txt"), new byte[0]);
    }

    static ArchiveSession open(String name, String password) throws Exception {
        ArchiveSession s = new ArchiveSession(Tools.dir().resolve(name).toString(), password);
        s.open();
        return s;
    }

    static Map<String, FileEntry> byName(ArchiveSession s) {
        Map<String, FileEntry> m = new HashMap<>();
        // Items are keyed by name, so a repeated name would keep only the last entry.
        for (Object o : s.getItems())
            m.put(((FileEntry) o).getName(), (FileEntry) o);
        return m;
    }

    static int crc(Path p) throws Exception {
        CRC32 c = new CRC32();
        c.update(Files.readAllBytes(p));
        // CRC32 returns the unsigned value in a long. The cast keeps its low 32 bits so it
        // compares with the int from getCrc.
        return (int) c.getValue();
    }

    @Test
    void listArchives() throws Exception {
        for (String method : new String[] {"LZMA", "LZMA2", "BZip2", "Deflate"}) {
            // Deleted first because "7zz a" adds to an existing archive instead of replacing it.
            Tools.file(method + ".7z").delete();
            Tools.run("7zz", "a", "-m0=" + method, method + ".7z", "src");
            Map<String, FileEntry> m = byName(open(method + ".7z", null));
            assertEquals(6, m.size(), method);
            FileEntry a = m.get("src/a.txt");
            assertEquals(3000, a.getSize());
            assertTrue(a.crcDefined);
            assertEquals(crc(src.resolve("a.txt")), a.getCrc());
            assertEquals(crc(src.resolve("sub/b.bin")), m.get("src/sub/b.bin").getCrc());
            assertTrue(m.get("src/dir").isDirectory);
            assertFalse(m.get("src/empty.txt").isDirectory);
            assertEquals(0, m.get("src/empty.txt").getSize());
            // The stored modification time may differ from the file's by under two seconds.
            assertTrue(Math.abs(a.getModifiedTime() - src.resolve("a.txt").toFile().lastModified()) < 2000);
            // The file's Unix permission bits are expected in the upper 16 bits of the attributes.
            assertEquals(0644, (a.getAttributes() >>> 16) & 0777);
        }
        Tools.file("hidden.7z").delete();
        // -mhe=on also encrypts the header, so even listing needs the password and fails with code
        // 105 without it.
        Tools.run("7zz", "a", "-ppw", "-mhe=on", "hidden.7z", "src");
        assertEquals(6, byName(open("hidden.7z", "pw")).size());
        assertEquals(105, assertThrows(ProviderException.class, () -> open("hidden.7z", null)).code);
    }

    static Path extract(String name, String password, Vector<Integer> progress) throws Exception {
        Path out = Files.createTempDirectory(Tools.dir(), "out");
        ArchiveSession s = open(name, password);
        // The callback records each reported percentage, and extractArchives expects the last one
        // to be 100.
        if (progress != null)
            s.setProgressCallback((bytes, percent) -> progress.add(percent));
        s.extract(out.toString());
        s.close();
        return out;
    }

    @Test
    void extractArchives() throws Exception {
        Tools.file("x.7z").delete();
        Tools.run("7zz", "a", "x.7z", "src");
        Vector<Integer> progress = new Vector<>();
        Path out = extract("x.7z", null, progress);
        // Empty diff output means the extracted tree matches the source byte for byte.
        assertEquals("", Tools.run("diff", "-r", src.toString(), out.resolve("src").toString()));
        assertEquals(100, (int) progress.lastElement());

        Tools.file("aes.7z").delete();
        Tools.run("7zz", "a", "-ppw", "aes.7z", "src");
        assertEquals("", Tools.run("diff", "-r", src.toString(), extract("aes.7z", "pw", null).resolve("src").toString()));
        // A wrong password must fail, with no code checked. No password gives code 105, the same
        // as listing an encrypted header.
        assertThrows(ProviderException.class, () -> extract("aes.7z", "wrong", null));
        assertEquals(105, assertThrows(ProviderException.class, () -> extract("aes.7z", null, null)).code);

        Tools.file("deep.7z").delete();
        // A single file is archived under its nested path, so extraction must create the src/sub
        // directories first.
        Tools.run("7zz", "a", "deep.7z", "src/sub/b.bin");
        assertArrayEquals(Files.readAllBytes(src.resolve("sub/b.bin")), Files.readAllBytes(extract("deep.7z", null, null).resolve("src/sub/b.bin")));

        Tools.file("nostreams.7z").delete();
        // Only a directory and an empty file are archived, so there are no packed streams. Both
        // must still be created on extraction.
        Tools.run("7zz", "a", "nostreams.7z", "src/dir", "src/empty.txt");
        Path none = extract("nostreams.7z", null, null);
        assertTrue(none.resolve("src/dir").toFile().isDirectory());
        assertTrue(none.resolve("src/empty.txt").toFile().isFile());
    }

    @Test
    void extractFolderAndToStream() throws Exception {
        Tools.file("two.7z").delete();
        Tools.run("7zz", "a", "two.7z", "src/a.txt", "src/sub/b.bin");
        // Drives SevenZipArchive directly: readDatabase first, then for each folder applyPassword
        // before extractFolder sends the data to the callback's streams.
        InStream in = new InStream(Tools.dir().resolve("two.7z").toString());
        SevenZipArchive archive = new SevenZipArchive(in, null);
        archive.readDatabase();
        Map<Integer, java.io.ByteArrayOutputStream> got = new HashMap<>();
        ExtractCallback callback = new ExtractCallback() {
            // One buffer per item index, so data for an item accumulates in the same stream.
            public java.io.OutputStream openOutputStream(int index, boolean async) { return got.computeIfAbsent(index, i -> new java.io.ByteArrayOutputStream()); }
            public void writeData(int index, byte[] bytes, int offset, int length) { }
            public void finishItem(int index, int crc) { }
        };
        for (int i = 0; i < archive.folders.size(); i++) {
            SevenZipArchive.applyPassword(archive.folders.get(i), i, null, false, null);
            SevenZipArchive.extractFolder(archive.folders.get(i), archive.folders.get(i).packStreams, "", in, callback);
        }
        for (FileEntry f : archive.files)
            assertArrayEquals(Files.readAllBytes(src.resolve(f.getName().substring(4))), got.get(f.index).toByteArray(), f.getName());

        Tools.file("one.7z").delete();
        Tools.run("7zz", "a", "one.7z", "src/sub/b.bin");
        Path out = Files.createTempDirectory(Tools.dir(), "stream");
        ArchiveSession s = open("one.7z", null);
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        // With outputStream set, the data is expected in the stream and no file is written under
        // out.
        s.outputStream = stream;
        s.extract(out.toString());
        assertArrayEquals(Files.readAllBytes(src.resolve("sub/b.bin")), stream.toByteArray());
        assertFalse(out.resolve("src/sub/b.bin").toFile().exists());
    }

    @Test
    void commonsCompressArchives() throws Exception {
        File evil = Tools.file("evil.7z");
        // commons-compress writes the entry name "../evil.txt" as given. Listing shows it
        // unchanged with the CRC of "x", but extraction must refuse it.
        try (SevenZOutputFile z = new SevenZOutputFile(evil)) {
            SevenZArchiveEntry e = new SevenZArchiveEntry();
            e.setName("../evil.txt");
            z.putArchiveEntry(e);
            z.write("x".getBytes());
            z.closeArchiveEntry();
        }
        assertEquals(crc(Files.write(Tools.dir().resolve("x.txt"), "x".getBytes())), byName(open("evil.7z", null)).get("../evil.txt").getCrc());
        ProviderException e = assertThrows(ProviderException.class, () -> extract("evil.7z", null, null));
        assertTrue(e.getMessage().startsWith("Item name points outside the extraction directory"), e.getMessage());
    }

    @Test
    void unsupportedMethod() throws Exception {
        Tools.file("ppmd.7z").delete();
        Tools.run("7zz", "a", "-m0=PPMd", "ppmd.7z", "src/a.txt");
        assertEquals(1, open("ppmd.7z", null).getItems().size());
        // A PPMd archive still lists its one item, but extracting it fails with code 250.
        assertEquals(250, assertThrows(ProviderException.class, () -> extract("ppmd.7z", null, null)).code);
    }
}
