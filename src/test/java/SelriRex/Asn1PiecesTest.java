/*
 * Round-trips DER and BER structures through the project's ASN.1 classes: extended key usage from
 * a certificate made with openssl, a two-element sequence, a byte-array record, a content-type
 * attribute and an indefinite-length list. Each test parses known bytes, checks the decoded fields
 * and re-encodes them to compare with the input, then checks that malformed input or an invalid
 * value raises CoreException or CodecException.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;
import org.junit.jupiter.api.Test;

class Asn1PiecesTest {

    static byte[] hex(String s) {
        // Spaces are removed so byte strings can be written in readable groups.
        return java.util.HexFormat.of().parseHex(s.replace(" ", ""));
    }

    @Test
    void extendedKeyUsage() throws Exception {
        // Makes a self-signed certificate whose extended key usage lists two purposes.
        Tools.run("openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "e.key", "-out", "e.pem",
                "-subj", "/CN=e", "-addext", "extendedKeyUsage=serverAuth,clientAuth");
        X509Certificate cert = KeyCertUtil.parseCertificate(KeyCertUtil.stripPemArmor(Tools.read("e.pem")));
        OctetString wrapped = new OctetString();
        // getExtensionValue returns the extension wrapped in an OCTET STRING, which is unwrapped
        // here before decoding.
        wrapped.parse(cert.getExtensionValue("2.5.29.37"));
        ExtendedKeyUsage eku = new ExtendedKeyUsage();
        eku.decode(new Asn1Buffer(wrapped.bytes));
        assertEquals(2, eku.usages.size());
        // Index 1 holds the second purpose given to openssl, so decoding keeps their order.
        assertEquals("1.3.6.1.5.5.7.3.2", ((KeyPurpose) eku.usages.get(1)).value);
        Asn1Buffer out = new Asn1Buffer();
        eku.encode(out);
        assertArrayEquals(wrapped.bytes, out.toByteArray());

        // The list accepts any object. Encoding a plain String fails with code 0xde, and decoding
        // a two-byte input with a different leading byte also fails.
        eku.usages.add("not a purpose");
        assertEquals(0xde, assertThrows(CoreException.class, () -> eku.encode(new Asn1Buffer())).code);
        assertThrows(CoreException.class, () -> new ExtendedKeyUsage().decode(new Asn1Buffer(new byte[] {0x31, 0})));
    }

    @Test
    void sequenceRecordAndUpnOtherName() throws Exception {
        byte[] algId = hex("30 0d 06 09 2a 86 48 86 f7 0d 01 01 0b 05 00");
        AsnSequence seq = new AsnSequence();
        seq.parse(algId);
        assertEquals(0x06, seq.first.tag);
        assertEquals(0x05, seq.second.tag);
        Asn1Buffer out = new Asn1Buffer();
        seq.encode(out);
        assertArrayEquals(algId, out.toByteArray());
        // The same bytes cut short after nine must not parse.
        assertThrows(CoreException.class, () -> new AsnSequence().parse(java.util.Arrays.copyOf(algId, 9)));

        Asn1Buffer record = new Asn1Buffer();
        new ByteArrayRecord(new byte[] {1, 2, 3}).encode(record);
        assertArrayEquals(hex("04 03 01 02 03"), record.toByteArray());
        ByteArrayRecord read = new ByteArrayRecord();
        read.parse(record.toByteArray());
        assertArrayEquals(new byte[] {1, 2, 3}, read.bytes);

        byte[] upn = hex("30 1c 06 0a 2b 06 01 04 01 82 37 14 02 03 a0 0e 0c 0c 75 73 65 72 40 65 78 61 6d 70 6c 65");
        ContentTypeAttribute name = new ContentTypeAttribute();
        name.parse(upn);
        assertEquals("user@example", new String(name.value.value.bytes));
        Asn1Buffer written = new Asn1Buffer();
        name.encode(written);
        assertArrayEquals(upn, written.toByteArray());
        // A structure whose inner value is empty fails with CodecException code 0xe0.
        assertEquals(0xe0, assertThrows(CodecException.class, () -> new ContentTypeAttribute().parse(hex("30 08 06 03 2a 03 04 a0 01 00"))).code);
    }

    @Test
    void berIndefiniteLengthsAndConstructedStrings() {
        // The input uses indefinite lengths and a constructed string whose pieces are expected to
        // join into "abc". getEncoded must give back the original bytes rather than a
        // definite-length form.
        byte[] ber = hex("30 80 24 80 04 02 61 62 04 01 63 00 00 02 01 05 00 00");
        Asn1List list = new Asn1List(0x30);
        list.parse(ber);
        assertEquals(2, list.size());
        assertEquals("abc", new String(list.get(0).bytes));
        assertEquals(5, list.get(1).bytes[0]);
        assertArrayEquals(ber, list.getEncoded());
        assertThrows(CoreException.class, () -> new Asn1List(0x30).parse(hex("31 00")));
    }
}
