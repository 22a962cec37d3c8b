/*
 * Tests the stream helpers: a zlib input stream and its Huffman decoder with the bit reader under
 * it, TAR entry metadata, a buffered reader over a data source, and output that can seek back to a
 * named mark. The zlib helper compresses with java.util.zip so the decoders read real data, and
 * handmade bytes cover checksum errors, bad headers and invalid code lengths.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import org.junit.jupiter.api.Test;

class StreamHelpersTest {

    /**
     * Compresses at level 9 with the given strategy; closing the stream in try-with-resources
     * finishes it, so the Adler-32 trailer is written.
     */
    static byte[] zlib(byte[] data, int strategy) throws Exception {
        Deflater d = new Deflater(9);
        d.setStrategy(strategy);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out, d)) {
            z.write(data);
        }
        return out.toByteArray();
    }

    @Test
    void zlibStream() throws Exception {
        byte[] text = "zlib data, zlib data, and more zlib data\n".repeat(200).getBytes();
        byte[] z = zlib(text, Deflater.DEFAULT_STRATEGY);
        assertArrayEquals(text, new ZlibInputStream(new ByteArrayInputStream(z)).readAllBytes());
        assertArrayEquals(text, new ZlibInputStream(new ByteArrayInputStream(z), false).readAllBytes());
        // The last four bytes of a zlib stream are the Adler-32 checksum, so flipping one bit
        // fails the check when reading ends, with code 127.
        z[z.length - 1] ^= 1;
        assertEquals(127, assertThrows(CoreException.class, () -> new ZlibInputStream(new ByteArrayInputStream(z)).readAllBytes()).code);
        // Both headers are refused by the constructor: 0x7800 is not a multiple of 31, and 0x77
        // names compression method 7 instead of 8.
        assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] {0x78, 0x00})));
        assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] {0x77, 0x01})));
    }

    @Test
    void huffmanSymbols() throws Exception {
        // a fixed-Huffman block: 3 header bits, then "ab" as literals 97 and 98, then end of block 256
        byte[] fixed = java.util.Arrays.copyOfRange(zlib("ab".getBytes(), Deflater.FILTERED), 2, 6);
        BitInput bits = new BitInput(fixed);
        // Bits are taken from the low end of each byte: bit 0 is the final-block flag, and the
        // next two give block type 1, fixed Huffman.
        assertEquals(1, bits.peekBits(1));
        assertEquals(1, bits.peekBits(3) >> 1);
        bits.dropBits(3);
        HuffmanDecoder lit = HuffmanDecoder.createFixedLiteralTree();
        assertEquals('a', lit.decodeSymbol(bits));
        assertEquals('b', lit.decodeSymbol(bits));
        assertEquals(256, lit.decodeSymbol(bits));
        // Empty input gives -1 instead of a symbol.
        assertEquals(-1, lit.decodeSymbol(new BitInput(new byte[0])));

        // a dynamic tree from code lengths: A=1, B=2, C=3, D=3 bits (codes 0, 10, 110, 111)
        HuffmanDecoder dyn = new HuffmanDecoder(new byte[] {1, 2, 3, 3});
        // Read from the low bit up, the first byte gives 1,0 then 0 then 1,0 then 1,1,1, and the
        // second gives 1,1,0, so the symbols are B, A, B, D, C, that is 1, 0, 1, 3, 2.
        BitInput in = new BitInput(new byte[] {(byte) 0b11101001, (byte) 0b00000011});
        int[] expected = {1, 0, 1, 3, 2};
        for (int symbol : expected)
            assertEquals(symbol, dyn.decodeSymbol(in));
        // Lengths {1,2} and {2,2} leave codes unused, and {1,1,1} needs more codes than exist;
        // each is refused with code 101.
        assertEquals(101, assertThrows(InflaterException.class, () -> new HuffmanDecoder(new byte[] {1, 2})).getCode());
        assertEquals(101, assertThrows(InflaterException.class, () -> new HuffmanDecoder(new byte[] {2, 2})).getCode());
        assertEquals(101, assertThrows(InflaterException.class, () -> new HuffmanDecoder(new byte[] {1, 1, 1})).getCode());
    }

    @Test
    void tarEntries() throws Exception {
        java.nio.file.Path f = Files.write(Tools.dir().resolve("t.txt"), "12345".getBytes());
        TarEntry e = new TarEntry(f.toString());
        assertEquals("t.txt", e.getFileName());
        // Both backslash and slash count as separators.
        assertEquals("b.txt", TarEntry.getBaseName("dir\\sub/b.txt"));
        assertEquals("c", TarEntry.getBaseName("a\\b\\c"));
        assertEquals(5, e.getFileSize());
        e.setPermissions("755");
        // The mode is kept as NUL-terminated octal text with 0100 ahead of the permission digits,
        // while the string form holds only the three digits.
        assertArrayEquals("0100755\0".getBytes(), e.getPermissionBytes());
        assertEquals("755", e.getPermissionsString());
        e.setFileType(TarEntry.TYPE_SYMLINK);
        assertTrue(e.isSpecial());
        TarEntry copy = (TarEntry) e.clone();
        assertEquals("755", copy.getPermissionsString());
        // The clone keeps the permissions but has its own array, so a change to one entry does not
        // reach the other.
        assertNotSame(e.getPermissionBytes(), copy.getPermissionBytes());
        // A path that does not exist gives size -1 rather than an exception.
        assertEquals(-1, new TarEntry("/no/such/file").getFileSize());
        // Fewer than three digits, or a digit that is not octal, fails with code 129.
        assertEquals(129, assertThrows(ArchiveException.class, () -> e.setPermissions("75")).code);
        assertEquals(129, assertThrows(ArchiveException.class, () -> e.setPermissions("789")).code);
    }

    @Test
    void bufferedReaderAndRandomAccessOutput() throws Exception {
        byte[] data = "from a data source".getBytes();
        int[] calls = {0};
        // The source returns the data on the first call and 0 after that, and the reader takes 0
        // as the end of input.
        DataSource source = new DataSource(null, null) {
            public int read(byte[] buffer, int length) {
                if (calls[0]++ > 0)
                    return 0;
                System.arraycopy(data, 0, buffer, 0, data.length);
                return data.length;
            }
        };
        assertArrayEquals(data, new BufferedStreamReader(source).readAllBytes());
        // A reader over a null source fails on its first read with code 105.
        assertEquals(105, assertThrows(StreamException.class, () -> new BufferedStreamReader(null).read()).code);

        java.io.File file = Tools.file("rao.bin");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(0);
            RandomAccessOutput o = new RandomAccessOutput(raf);
            o.write("HDR".getBytes(), 0, 3);
            o.write('0');
            // The mark records the position of the four-digit size placeholder, so it can be
            // filled in once the payload is written.
            o.mark("size");
            o.write("0000".getBytes(), 0, 4);
            o.write("payload".getBytes(), 0, 7);
            assertTrue(o.seekToMark("size"));
            // A second writer on the same file has no mark by this name and returns false.
            assertFalse(new RandomAccessOutput(raf).seekToMark("none"));
            o.write("0007".getBytes(), 0, 4);
            o.restoreMarkPosition();
            o.close();
        }
        // The placeholder was overwritten in place with 0007 and the payload after it is
        // unchanged.
        assertEquals("HDR00007payload", Files.readString(file.toPath()));
    }
}
