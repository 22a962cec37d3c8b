/*
 * Tests S/MIME decryption, signing, encryption and compression against the openssl command-line
 * tool. Helpers make a self-signed certificate and PKCS#12 file per party in the scratch
 * directory, then either openssl builds a message for CmsEnvelopedDecryptor to read, or
 * SmimeEncoder writes one for openssl to check. The decrypt helper feeds the decryptor in
 * fixed-size chunks, so results must not depend on where the input is split. A listener records
 * recipient and error callbacks, and the exception codes and messages for wrong keys, cut input
 * and content that is not enveloped are checked.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class SmimeTest {
    /**
     * The MIME entity that is encrypted: a header, the blank line and a two-line body, all with
     * CRLF endings, so the decrypted text can be compared byte for byte.
     */
    static final String BODY = "Content-Type: text/plain\r\n\r\nHello S/MIME,\r\nthis is the body.\r\n";

    /** Makes cert/key name.crt, name.key and name.pfx (password pw); returns the DigitalId. */
    static DigitalId party(String name) throws Exception {
        Tools.run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", name + ".key", "-out", name + ".crt",
                "-subj", "/CN=" + name + "/O=Acme", "-days", "2");
        Tools.run("openssl", "pkcs12", "-export", "-in", name + ".crt", "-inkey", name + ".key", "-out", name + ".pfx", "-passout", "pass:pw");
        return new DigitalId(2, Tools.file(name + ".pfx").getPath(), "pw", "*");
    }

    /**
     * Reads back the PKCS#12 file made by party with the same password and takes its first alias,
     * which holds both the key and the certificate.
     */
    static KeyCertificate keyCert(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(Tools.file(name + ".pfx")), "pw".toCharArray());
        String alias = ks.aliases().nextElement();
        return new KeyCertificate((PrivateKey) ks.getKey(alias, "pw".toCharArray()), (X509Certificate) ks.getCertificate(alias), null);
    }

    /**
     * Records each callback as one string in arrival order, so tests can compare the whole
     * sequence or look for a single error code.
     */
    static class Heard implements DecryptListener {
        Vector<String> seen = new Vector<>();
        public void onRecipientInfo(String issuer, String serial, String alg) { seen.add(issuer + "|" + serial + "|" + alg); }
        public void onError(int code, String message) { seen.add("error " + code); }
    }

    /**
     * Calls process once per chunk, with the last one shorter, then finish; the plaintext gathers
     * through the write callback. When out is given, its first slot receives the decryptor so the
     * test can ask which algorithm was found.
     */
    static String decrypt(DigitalId id, byte[] body, Heard heard, int chunk, CmsEnvelopedDecryptor[] out) {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        CmsEnvelopedDecryptor d = new CmsEnvelopedDecryptor(heard, (b, o, l) -> plain.write(b, o, l), id, "", "");
        if (out != null)
            out[0] = d;
        for (int i = 0; i < body.length; i += chunk)
            d.process(body, i, Math.min(chunk, body.length - i));
        d.finish();
        return plain.toString();
    }

    /**
     * Drops the MIME headers by splitting at the first blank line, with CRLF or LF endings; the
     * body stays base64 text, and the decryptor is expected to take it as it is.
     */
    static byte[] smimeBody(byte[] message) {
        String text = new String(message);
        return text.split("\r?\n\r?\n", 2)[1].getBytes();
    }

    @Test
    void decryptOpensslMessages() throws Exception {
        DigitalId alice = party("alice");
        Tools.write("msg.txt", BODY.getBytes());
        Tools.run("openssl", "smime", "-encrypt", "-binary", "-des3", "-in", "msg.txt", "-outform", "DER", "-out", "m.der", "alice.crt");
        Heard heard = new Heard();
        CmsEnvelopedDecryptor[] d = new CmsEnvelopedDecryptor[1];
        assertEquals(BODY, decrypt(alice, Tools.read("m.der"), heard, 100, d));
        // This OID is DES-EDE3-CBC, the cipher that -des3 selects.
        assertEquals("1.2.840.113549.3.7", d[0].getAlgorithm());
        // The issuer is reported with O before CN, and the serial in upper-case hex padded to an
        // even length: the regex matches only odd-length strings, so a serial "ABC" becomes "0ABC"
        // while "ABCD" stays unchanged.
        assertEquals("[O=Acme, CN=alice|" + alice.getSerialNumber().toUpperCase().replaceAll("^(.(..)*)$", "0$1") + "|1.2.840.113549.3.7]",
                heard.seen.toString());

        Tools.run("openssl", "smime", "-encrypt", "-binary", "-aes128", "-in", "msg.txt", "-out", "m.smime", "alice.crt");
        assertEquals(BODY, decrypt(alice, smimeBody(Tools.read("m.smime")), new Heard(), 77, d));
        // AES-128-CBC, chosen by -aes128, over the base64 body split into 77-byte chunks.
        assertEquals("2.16.840.1.101.3.4.1.2", d[0].getAlgorithm());

        DigitalId bob = party("bob");
        Heard wrong = new Heard();
        // Bob's key matches no recipient: the listener receives error 201 and the decryptor then
        // throws code 192.
        DecryptionException e = assertThrows(DecryptionException.class, () -> decrypt(bob, Tools.read("m.der"), wrong, 512, null));
        assertEquals(192, e.code);
        assertTrue(wrong.seen.contains("error 201"), wrong.seen.toString());
        // Dropping the last 40 bytes leaves the DER incomplete, which finish reports as code 447.
        byte[] cut = java.util.Arrays.copyOf(Tools.read("m.der"), Tools.read("m.der").length - 40);
        assertEquals(447, assertThrows(DecryptionException.class, () -> decrypt(alice, cut, new Heard(), 1000, null)).code);
        // Building a decryptor with no identity fails at once with code 222.
        assertEquals(222, assertThrows(SmimeException.class, () -> new CmsEnvelopedDecryptor(null, null, null, "", "")).code);
    }

    @Test
    void decryptStreamedOtherContentAndSharedSerials() throws Exception {
        DigitalId alice = party("alice");
        StringBuilder big = new StringBuilder(BODY);
        // Appends numbered lines until the text reaches at least 20000 chars, enough for openssl
        // to stream it in several pieces.
        while (big.length() < 20000)
            big.append("line ").append(big.length()).append("\r\n");
        Tools.write("big.txt", big.toString().getBytes());
        // BER with indefinite lengths; one-byte chunks end once at each piece end
        Tools.run("openssl", "cms", "-encrypt", "-stream", "-binary", "-aes128", "-in", "big.txt", "-outform", "DER", "-out", "s.der", "alice.crt");
        assertEquals(big.toString(), decrypt(alice, Tools.read("s.der"), new Heard(), 1, null));

        // A signed message is valid CMS but not enveloped data, so decryption must refuse it with
        // this message.
        Tools.run("openssl", "cms", "-sign", "-nodetach", "-binary", "-in", "big.txt", "-signer", "alice.crt", "-inkey", "alice.key", "-outform", "DER", "-out", "signed.der");
        DecryptionException e = assertThrows(DecryptionException.class, () -> decrypt(alice, Tools.read("signed.der"), new Heard(), 4096, null));
        assertTrue(e.getMessage().contains("Data is not encrypted data!"), e.getMessage());

        // two ids with one serial and other issuers; the message is for carol and the first one
        for (String name : new String[] {"same1", "same2", "carol"})
            Tools.run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", name + ".key", "-out", name + ".crt",
                    "-subj", "/CN=" + name, "-days", "2", "-set_serial", name.equals("carol") ? "9" : "77");
        // Only same1 and same2 get PKCS#12 files; carol's certificate is used only as a recipient.
        for (String name : new String[] {"same1", "same2"})
            Tools.run("openssl", "pkcs12", "-export", "-in", name + ".crt", "-inkey", name + ".key", "-out", name + ".pfx", "-passout", "pass:pw");
        Tools.write("msg.txt", BODY.getBytes());
        Tools.run("openssl", "smime", "-encrypt", "-binary", "-aes128", "-in", "msg.txt", "-outform", "DER", "-out", "two.der", "carol.crt", "same1.crt");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // The message is addressed to carol and same1, while the decryptor holds same1 and then
        // same2, which share serial 77; decryption succeeds only if the serial match is also
        // checked against the issuer or the key.
        CmsEnvelopedDecryptor d = new CmsEnvelopedDecryptor(null, (b, o, l) -> plain.write(b, o, l), new DigitalId(2, Tools.file("same1.pfx").getPath(), "pw", "*"), "", "");
        d.addRecipient(new DigitalId(2, Tools.file("same2.pfx").getPath(), "pw", "*"));
        byte[] two = Tools.read("two.der");
        d.process(two, 0, two.length);
        d.finish();
        assertEquals(BODY, plain.toString());
    }

    /**
     * Joins headers and body through ISO-8859-1, which maps each byte to one char and back, so
     * binary bodies reach the file unchanged.
     */
    static String write(String name, SmimeEncoder e, java.io.InputStream body) throws Exception {
        byte[] data = CmsStreams.readAll(body);
        Tools.write(name, (e.getHeaders() + new String(data, "ISO-8859-1")).getBytes("ISO-8859-1"));
        return e.getHeaders();
    }

    @Test
    void signMultipartAndOpaque() throws Exception {
        party("signer");
        SmimeEncoder e = new SmimeEncoder(this);
        e.setSigningCertificate(keyCert("signer"));
        e.setSigningKey(keyCert("signer"));
        e.setHashAlgorithm("sha-256");
        // Of the three leading flags only the third is set, and the headers checked below show a
        // multipart signed result with a sha-256 micalg.
        String headers = write("signed.eml", e, e.wrapStream(new ByteArrayInputStream("Hello,\r\nsigned.\r\n".getBytes()), false, false, true,
                "Content-Type: text/plain\r\n\r\n", false, 0));
        assertTrue(headers.contains("multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"boundary"), headers);
        // -noverify skips the chain check on the self-signed certificate; openssl's stderr is
        // merged into the output, so its success line is removed before comparing with the signed
        // content.
        assertEquals("Content-Type: text/plain\r\n\r\nHello,\r\nsigned.\r\n",
                Tools.run("openssl", "smime", "-verify", "-noverify", "-in", "signed.eml").replace("Verification successful\n", ""));

        // With multipart signing off, the signed data is one opaque base64 part that openssl still
        // verifies.
        e.setMultipartSigned(false);
        headers = write("opaque.eml", e, e.wrapStream(new ByteArrayInputStream("opaque body".getBytes()), false, false, true,
                "Content-Type: text/plain\r\n\r\n", true, 1));
        assertTrue(headers.contains("smime-type=signed-data") && headers.contains("Content-Transfer-Encoding: base64"), headers);
        assertTrue(Tools.run("openssl", "smime", "-verify", "-noverify", "-in", "opaque.eml").contains("opaque body"));

        e.setHashAlgorithm("whirlpool");
        // An unsupported hash name is refused when wrapping starts, with code 194.
        assertEquals(194, assertThrows(CodecException.class, () -> e.wrapStream(new ByteArrayInputStream(new byte[1]), false, false, true, "", false, 0)).code);
    }

    @Test
    void encryptAndCompress() throws Exception {
        DigitalId carol = party("carol");
        SmimeEncoder e = new SmimeEncoder(this);
        Vector certs = new Vector();
        // Only the certificate is needed to encrypt, so the key slot is null; the PEM armor is
        // removed before the DER is parsed.
        certs.add(new KeyCertificate(null, KeyCertUtil.parseCertificate(KeyCertUtil.stripPemArmor(Tools.read("carol.crt"))), null));
        e.setRecipientCerts(certs);
        e.setEncryptionAlgorithm("aes-cbc-128");
        String body = "secret body\r\n";
        String headers = write("enc.eml", e, e.wrapStream(new ByteArrayInputStream(body.getBytes()), true, false, false,
                "Content-Type: text/plain\r\n\r\n", true, 0));
        assertTrue(headers.contains("smime-type=enveloped-data"), headers);
        // openssl decrypts with carol's key, and the same output is decrypted again by
        // CmsEnvelopedDecryptor in 64-byte chunks.
        assertEquals("Content-Type: text/plain\r\n\r\n" + body,
                Tools.run("openssl", "smime", "-decrypt", "-inkey", "carol.key", "-in", "enc.eml"));
        CmsEnvelopedDecryptor[] d = new CmsEnvelopedDecryptor[1];
        assertEquals("Content-Type: text/plain\r\n\r\n" + body, decrypt(carol, smimeBody(Tools.read("enc.eml")), new Heard(), 64, d));
        assertEquals("2.16.840.1.101.3.4.1.2", d[0].getAlgorithm());

        // an RC2 OID given directly means 128 bits; a second wrapStream does not carry the first one's headers
        e.setEncryptionAlgorithm("1.2.840.113549.3.2");
        // With an empty header string the stream gives raw DER, which is fed to the decryptor as
        // it is.
        byte[] der = CmsStreams.readAll(e.wrapStream(new ByteArrayInputStream(body.getBytes()), true, false, false, "", false, 0));
        assertEquals(body, decrypt(carol, der, new Heard(), 1000, d));
        Pkcs7ContentInfo info = new Pkcs7ContentInfo();
        info.parse(der);
        Rc2Cipher rc2 = new Rc2Cipher();
        // The RC2 parameters are read from the content encryption algorithm to show that this OID,
        // given with no size, means a 128-bit key.
        rc2.decode(new Asn1Buffer(((EnvelopedData) info.content.value).encryptedContentInfo.contentEncryptionAlgorithm.parameters.getEncoded()));
        assertEquals(128, rc2.getKeySize());

        SmimeEncoder z = new SmimeEncoder(this);
        headers = write("z.eml", z, z.wrapStream(new ByteArrayInputStream(body.getBytes()), false, true, false,
                "Content-Type: text/plain\r\n\r\n", true, 0));
        assertTrue(headers.contains("smime-type=compressed-data"), headers);
        // Debian's openssl has no zlib, so the CompressedData is read here: version, zlib id, content
        Pkcs7ContentInfo compressed = new Pkcs7ContentInfo();
        // The compressed body is base64, so it is MIME-decoded before the ContentInfo is parsed.
        compressed.parse(java.util.Base64.getMimeDecoder().decode(smimeBody(Tools.read("z.eml"))));
        assertEquals("1.2.840.113549.1.9.16.1.9", compressed.contentType.value);
        Asn1List data = new Asn1List(0x30);
        data.parse(compressed.content.value.getEncoded());
        // The second element of CompressedData is the compression algorithm, which must be the
        // zlib OID; the third is the encapsulated content.
        assertArrayEquals(DerWriter.oidBytes("1.2.840.113549.1.9.16.3.8"), new ObjectId() {{ parse(data.get(1).bytes); }}.content());
        Asn1List encap = new Asn1List(0x30);
        encap.parse(data.get(2).getEncoded());
        OctetString zlib = new OctetString();
        zlib.parse(encap.get(1).bytes);
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        inflater.setInput(zlib.bytes);
        byte[] out = new byte[1000];
        // The octet string holds a zlib stream that inflates back to the full MIME entity.
        assertEquals("Content-Type: text/plain\r\n\r\n" + body, new String(out, 0, inflater.inflate(out)));
    }
}
