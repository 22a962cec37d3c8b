/*
 * Unit tests for small value and buffer types: date parsing and formatting, a case-insensitive SQL
 * option registry, a packet buffer written and read back, bit fields of a packet header, and three
 * text holders. Each test builds its object, feeds it known values and checks the results and the
 * exceptions for bad input.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmallTypesTest {

    @Test
    void dateValueFormatAndParse() throws Exception {
        // The same string is parsed and formatted back, so the date-time layout round-trips
        // unchanged; the month reads as 1 for January.
        DateValue v = DateValue.parse("2024-01-10 10:00:00", DateValue.DATETIME_FORMAT);
        assertEquals("2024-01-10 10:00:00", v.formatDateTime());
        assertEquals("2024-01-10", new DateValue(2024, 1, 10).formatDate());
        assertEquals(1, v.getMonth());
        // An empty format string fails before any parsing, with this fixed message.
        Exception e = assertThrows(Exception.class, () -> DateValue.parse("2024-01-10", ""));
        assertEquals("Error parsing Date value with no format.", e.getMessage());
        // Month 13 does not fit the date layout, so parsing must throw rather than roll over into
        // the next year.
        assertThrows(Exception.class, () -> DateValue.parse("2024-13-10", DateValue.DATE_FORMAT));
    }

    @Test
    void sqlOptions() throws Exception {
        SqlOptionRegistry r = new SqlOptionRegistry();
        // Option names match without regard to case, and setting on and off return different
        // codes, 185 and 186; the stored values are Boolean objects, not the given strings.
        assertEquals(185, r.setOption("xact_abort", "on"));
        assertEquals(Boolean.TRUE, r.findOption("XACT_ABORT").getValue());
        assertEquals(186, r.setOption("XACT_ABORT", "OFF"));
        assertEquals(Boolean.FALSE, r.findOption("Xact_Abort").getValue());
        assertEquals(249, r.setOption("COLLATIONNAME", "x"));
        // An option the registry refuses throws with code 16 and leaves no entry behind, as the
        // null lookup after it shows.
        OptionException e = assertThrows(OptionException.class, () -> r.setOption("NOCOUNT", "ON"));
        assertEquals(16, e.code);
        assertNull(r.findOption("NOCOUNT"));
    }

    @Test
    void packetRoundTrip() {
        PacketBuffer w = new PacketBuffer();
        w.writeInt(-2);
        w.writeString("h\u00e9llo");
        w.writeBlock(new byte[] {1, 2, 3}, 1, 2);
        w.writeInt(9);
        w.writeBytes(new byte[] {(byte) 0xff, 0x01}, 0, 2);
        byte[] bytes = w.getBytes();
        // The 26 bytes add up as 4 for the int, 4 plus 6 UTF-8 bytes for the string with its
        // length, 4 plus 2 for the block, 4 for the 9 and 2 raw bytes.
        assertEquals(26, bytes.length);
        // -2 comes out as ff ff ff fe, so ints are written big-endian in two's complement.
        assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xfe}, new PacketBuffer(bytes, 0, 4).readBytes(4));

        PacketBuffer r = new PacketBuffer(bytes);
        assertEquals(-2, r.readInt());
        assertEquals("h\u00e9llo", r.readString());
        assertArrayEquals(new byte[] {2, 3}, r.readBlock());
        // readBits takes the int 9 and then returns exactly the two raw bytes that follow it.
        assertArrayEquals(new byte[] {(byte) 0xff, 0x01}, r.readBits());
        // Every byte has been read by now, so even a one-byte long reports a short packet.
        CodecException e = assertThrows(CodecException.class, () -> r.readLong(1));
        assertEquals("Packet too short.", e.getMessage());
        // 0x80000000 read as a length is negative, and 0x7ffffffe is far more than the zero bytes
        // left, so both block reads throw.
        assertThrows(CodecException.class, () -> new PacketBuffer(new byte[] {(byte) 0x80, 0, 0, 0}).readBlock());
        assertThrows(CodecException.class, () -> new PacketBuffer(new byte[] {0x7f, (byte) 0xff, (byte) 0xff, (byte) 0xfe}).readBlock());
    }

    @Test
    void packetHeaderFlags() {
        PacketHeader h = new PacketHeader();
        h.flagsA = (byte) 0x8C;
        h.flagsB = (byte) 0xD1;
        // 0x8C is 1000 1100, and bits 2 and 3 give the key usage 3.
        assertEquals(3, h.getKeyUsage());
        assertEquals(0, h.getCriticalFlag());
        // 0xD1 is 1101 0001: bits 4 to 6 give 101, that is 5, and the high bit and bit 0 are both
        // 1.
        assertEquals(5, h.getFlagsBBits4To6());
        assertEquals(1, h.getFlagsBHighBit());
        assertEquals(1, h.getFlagsBBit0());
    }

    @Test
    void textHolders() {
        // The buffer starts with capacity 0 and must grow as each char is appended.
        GrowableCharBuffer b = new GrowableCharBuffer(0);
        for (char c : "abcdef".toCharArray())
            b.append(c);
        assertEquals("abcdef", b.toString());
        // An end past the length is clamped to 6, and a start beyond the end gives an empty string
        // rather than an exception.
        assertEquals("cdef", b.substring(2, 99));
        assertEquals("", b.substring(4, 2));

        StringList l = new StringList();
        l.addItem("a");
        l.addItem(null);
        assertEquals("a", l.getItem(0));
        // A stored null and an index past the end both read back as an empty string.
        assertEquals("", l.getItem(1));
        assertEquals("", l.getItem(5));

        NameValuePair p = new NameValuePair("User", "");
        p.appendValue("a");
        p.appendValue("b");
        // The first append to an empty value adds no separator, and later ones join with one
        // space.
        assertEquals("a b", p.getValue());
        // Names compare without regard to case.
        assertTrue(p.nameEquals("USER"));
    }
}
