/*
 * Tests Pkcs12Store, which opens a PFX file by path and password, lists its certificates through a
 * callback, and looks up certificates, public keys and private keys. It also covers creating a
 * certificate into a new PFX and parsing the outer PFX structure. The input files come from
 * openssl, so results are compared with what openssl reports.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class Pkcs12StoreTest {

    static Vector<String> list(Pkcs12Store store) throws Exception {
        Vector<String> out = new Vector<>();
        // Reduces each listed certificate to its first PEM line, subject, issuer, hex serial and
        // whether a private key belongs to it.
        store.listCertificates((pem, subject, issuer, serial, hasKey) ->
                out.add(new String(pem).split("\n")[0] + "|" + subject + "|" + issuer + "|" + serial + "|" + hasKey));
        return out;
    }

    static Pkcs12Store legacyPfx() throws Exception {
        // Serial 0x1f shows up as "1f" in the listing, and -name sets the friendly name that is
        // read back later.
        Tools.run("openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "p.key", "-out", "p.crt",
                "-subj", "/CN=Store Test/O=Acme", "-days", "2", "-set_serial", "0x1f");
        Tools.run("openssl", "pkcs12", "-export", "-legacy", "-in", "p.crt", "-inkey", "p.key", "-out", "p.pfx",
                "-passout", "pass:pw", "-name", "friend");
        Pkcs12Store store = new Pkcs12Store();
        // Store type 2 is used, with the file path passed as bytes.
        store.open(2, Tools.file("p.pfx").getPath().getBytes(), "pw");
        return store;
    }

    @Test
    void openListAndSelect() throws Exception {
        Pkcs12Store store = legacyPfx();
        assertEquals("[-----BEGIN CERTIFICATE-----|CN=Store Test, O=Acme|CN=Store Test, O=Acme|1f|true]", list(store).toString());
        X509Certificate cert = KeyCertUtil.parseCertificate(KeyCertUtil.stripPemArmor(Tools.read("p.crt")));
        // "*" selects the certificate, and part of the subject such as "Store" also finds it. An
        // unknown name yields an empty string.
        assertEquals(Tools.run("openssl", "x509", "-in", "p.crt").trim(), store.getCertificate("*", null).trim());
        assertTrue(store.getCertificate("Store", null).startsWith("-----BEGIN CERTIFICATE-----"));
        assertEquals("", store.getCertificate("Nobody", null));
        // When no name matches, the supplied encoded certificate is used for the public key
        // instead. With neither, the result is null.
        assertEquals(cert.getPublicKey(), store.getPublicKey("Nobody", cert.getEncoded()));
        assertNull(store.getPublicKey("Nobody", null));

        Pkcs12Store wrong = new Pkcs12Store();
        CoreException e = assertThrows(CoreException.class, () -> wrong.open(2, Tools.file("p.pfx").getPath().getBytes(), "bad"));
        assertEquals(271, e.code);
        Pkcs12Store missing = new Pkcs12Store();
        // A missing file opens without an exception and lists nothing. A wrong password, by
        // contrast, gives code 271.
        missing.open(2, "/no/such.pfx".getBytes(), "pw");
        assertEquals(0, list(missing).size());
    }

    @Test
    void privateKeyByLocalKeyId() throws Exception {
        Pkcs12Store store = legacyPfx();
        // openssl -info prints localKeyID as spaced uppercase hex. The regex keeps just those
        // bytes and turns them into a lowercase hex string, the form the store's id lookups take.
        String id = Tools.run("openssl", "pkcs12", "-legacy", "-in", "p.pfx", "-passin", "pass:pw", "-nokeys", "-info")
                .replaceAll("(?s).*localKeyID: ([0-9A-F ]+)\\n.*", "$1").replace(" ", "").toLowerCase();
        assertTrue(store.hasPrivateKey(id));
        assertFalse(store.hasPrivateKey("00"));
        assertEquals("friend", store.getFriendlyName(id));
        assertEquals(1, store.getPrivateKeyType());
        PrivateKey key = store.getPrivateKey(id, null);
        // Signing with the store's private key and verifying with its certificate's public key
        // shows that the two belong together.
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(key);
        s.update("data".getBytes());
        byte[] sig = s.sign();
        s.initVerify(store.getPublicKey("*", null));
        s.update("data".getBytes());
        assertTrue(s.verify(sig));
        // The PEM is relabelled from RSA PRIVATE KEY to PRIVATE KEY before openssl reads it, and
        // openssl must then find the modulus.
        Tools.write("k.pem", store.getPrivateKeyPem(id, null).replace("RSA PRIVATE KEY", "PRIVATE KEY").getBytes());
        assertTrue(Tools.run("openssl", "pkey", "-in", "k.pem", "-noout", "-text").contains("modulus"));
        // An unknown key id gives code 289.
        assertEquals(289, assertThrows(CoreException.class, () -> store.getPrivateKey("00", null)).code);
    }

    @Test
    void createCertificateWritesAPfx() throws Exception {
        // Writing and then deleting new.pfx makes sure the file does not exist, so the store opens
        // a missing file.
        Tools.write("new.pfx", new byte[0]);
        Tools.file("new.pfx").delete();
        Pkcs12Store store = new Pkcs12Store();
        store.open(2, Tools.file("new.pfx").getPath().getBytes(), "pw");
        // Creates a certificate with serial 9 whose issuer equals its subject, and writes the PFX
        // to the opened path under password pw.
        store.createCertificate("CN=Made, O=Here", 9, 30, null, null, null, null, 1024, "SHA256");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(Tools.read("new.pfx")), "pw".toCharArray());
        assertNotNull(ks.getKey(ks.aliases().nextElement(), "pw".toCharArray()));

        Pkcs12Store reopened = new Pkcs12Store();
        reopened.open(2, Tools.file("new.pfx").getPath().getBytes(), "pw");
        assertEquals("[-----BEGIN CERTIFICATE-----|CN=Made, O=Here|CN=Made, O=Here|9|true]", list(reopened).toString());
        assertEquals(1, reopened.getPrivateKeyType());
        // The new key is found under the local key id "01000000".
        assertNotNull(reopened.getPrivateKey("01000000", null));
    }

    @Test
    void pfxOuterStructure() throws Exception {
        byte[] pfx = KeyCertUtil.buildPkcs12("CN=Outer", 1, "pw", 1, null, null, null, 1024, "SHA1");
        PfxData data = new PfxData();
        data.parse(pfx);
        // The file must be PFX version 3, with an authSafe of content type 1.2.840.113549.1.7.1,
        // the PKCS#7 data type.
        assertEquals(3, data.versionInfo.value);
        assertEquals("1.2.840.113549.1.7.1", data.authSafe.contentType.value);
        assertTrue(data.authSafe.content.value instanceof DataContent);
        assertTrue(data.macData.isPresent());
        Asn1Buffer out = new Asn1Buffer();
        data.encode(out);
        // Re-encoding the parsed structure must give back the exact input bytes.
        assertArrayEquals(pfx, out.toByteArray());

        Tools.run("openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "m.key", "-out", "m.crt", "-subj", "/CN=m");
        // -nomac writes a PFX without an integrity MAC, so macData is parsed as absent.
        Tools.run("openssl", "pkcs12", "-export", "-legacy", "-nomac", "-in", "m.crt", "-inkey", "m.key", "-out", "m.pfx", "-passout", "pass:pw");
        PfxData noMac = new PfxData();
        noMac.parse(Tools.read("m.pfx"));
        assertFalse(noMac.macData.isPresent());
        // A truncated input makes parse throw CoreException.
        assertThrows(CoreException.class, () -> new PfxData().parse(new byte[] {0x30, 0x05, 0x02}));
    }
}
