/*
 * Tests the certificate and key utilities: building self-signed and CA-issued PKCS#12 files,
 * signing certificate infos with RSA and DSA keys, exporting keys as XML and PEM, reading PEM, DER
 * and Base64 certificates, decrypting traditional encrypted PEM and PuTTY key blobs, parsing
 * distinguished names and subject alternative names, and opening key stores. Results are
 * cross-checked with the JDK's KeyStore and X509Certificate classes and with the openssl and
 * puttygen command-line tools, run through Tools, which also reads and writes the working files.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class KeyCertUtilTest {

    /**
     * Loads a PKCS#12 blob with the JDK and wraps the key and certificate found under its first
     * alias. A wrong password makes KeyStore.load throw.
     */
    static KeyCertificate load(byte[] pfx, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(pfx), password.toCharArray());
        String alias = ks.aliases().nextElement();
        return new KeyCertificate((PrivateKey) ks.getKey(alias, password.toCharArray()),
                (X509Certificate) ks.getCertificate(alias), null);
    }

    @Test
    void pfxSelfSignedAndFromCa() throws Exception {
        // Each CertExtension in this raw Vector holds an OID, its DER value and a boolean flag.
        Vector ext = new Vector();
        ext.add(new CertExtension("2.5.29.17", KeyCertUtil.parseSubjectAltNames("dns:ca.example").encode(), false));
        // With null issuer arguments the certificate is self-signed, as the verify with its own
        // public key below confirms.
        byte[] pfx = KeyCertUtil.buildPkcs12("CN=Test CA, O=Acme", 5, "pw", 30, null, null, ext, 2048, "SHA256");
        KeyCertificate ca = load(pfx, "pw");
        assertEquals("CN=Test CA, O=Acme", ca.getSubject());
        assertEquals(1, ca.getKeyAlgorithm());
        X509Certificate caCert = KeyCertUtil.parseCertificate(ca.getEncoded());
        assertEquals("SHA256withRSA", caCert.getSigAlgName());
        assertEquals(BigInteger.valueOf(5), caCert.getSerialNumber());
        caCert.verify(caCert.getPublicKey());
        // Each alternative name is a list of type and value, and index 1 holds the value.
        assertEquals("ca.example", caCert.getSubjectAlternativeNames().iterator().next().get(1));
        assertThrows(Exception.class, () -> load(pfx, "wrong"));
        Tools.write("ca.pfx", pfx);
        // The -legacy option lets openssl read the older PKCS#12 encryption. Finding an
        // unencrypted private key in its output shows that the generated file can be read outside
        // the JDK.
        assertTrue(Tools.run("openssl", "pkcs12", "-legacy", "-in", "ca.pfx", "-passin", "pass:pw", "-nodes", "-info")
                .contains("BEGIN PRIVATE KEY"));

        // Passing the loaded CA makes it the issuer. The leaf's issuer then equals the CA subject
        // and its signature verifies with the CA public key, while "SHA1" selects SHA1withRSA.
        byte[] leafPfx = KeyCertUtil.buildPkcs12("CN=Leaf", 6, "secret", 10, ca, null, null, 2048, "SHA1");
        KeyCertificate leaf = load(leafPfx, "secret");
        X509Certificate leafCert = KeyCertUtil.parseCertificate(leaf.getEncoded());
        assertEquals(caCert.getSubjectX500Principal(), leafCert.getIssuerX500Principal());
        leafCert.verify(caCert.getPublicKey());
        assertEquals("SHA1withRSA", leafCert.getSigAlgName());
    }

    /**
     * Builds a separate certificate for a different key, used below as a verifier that does not
     * match.
     */
    static KeyCertificate selfSigned(Object key, String subject) throws Exception {
        X509Certificate cert = KeyCertUtil.parseCertificate(
                KeyCertUtil.buildCertificateInfo(key, subject, 7, 30, null, null, "SHA1").encode());
        return new KeyCertificate(null, cert, null);
    }

    @Test
    void signAndVerifyCertificates() throws Exception {
        RsaSigner rsa = new RsaSigner();
        rsa.setKeySize(1024);
        RsaKeyData rsaKey = rsa.generateKey(true);
        SignedCertificate signed = KeyCertUtil.buildCertificateInfo(rsaKey, "CN=a, E=a@b.example", 7, 30, null, null, "SHA1");
        X509Certificate cert = KeyCertUtil.parseCertificate(signed.encode());
        assertEquals(BigInteger.valueOf(7), cert.getSerialNumber());
        cert.verify(cert.getPublicKey());
        KeyCertificate own = new KeyCertificate(null, cert, null);
        assertEquals("CN=a, E=a@b.example", own.getSubject());
        // verifyCertificateSignature returns true with the certificate of the key that signed the
        // info. It returns false for another 1024-bit key and for a 2048-bit key.
        assertTrue(KeyCertUtil.verifyCertificateSignature(signed, own));
        assertFalse(KeyCertUtil.verifyCertificateSignature(signed, selfSigned(rsa.generateKey(true), "CN=b")));
        rsa.setKeySize(2048);
        assertFalse(KeyCertUtil.verifyCertificateSignature(signed, selfSigned(rsa.generateKey(true), "CN=c")));

        DsaSigner dsa = new DsaSigner();
        dsa.setKeySize(1024);
        // Eight fresh DSA keys are tried because each key and signature is random, so a single
        // pass would cover only one set of values.
        for (int i = 0; i < 8; i++) {
            DsaKeyData dsaKey = dsa.generateKey(true);
            SignedCertificate dsaSigned = KeyCertUtil.buildCertificateInfo(dsaKey, "CN=d", 8, 30, null, null, "SHA1");
            X509Certificate dsaCert = KeyCertUtil.parseCertificate(dsaSigned.encode());
            assertEquals("SHA1withDSA", dsaCert.getSigAlgName());
            dsaCert.verify(dsaCert.getPublicKey());
            KeyCertificate dsaOwn = new KeyCertificate(null, dsaCert, null);
            // getKeyAlgorithm reports 2 for DSA keys, where it reported 1 for RSA above.
            assertEquals(2, dsaOwn.getKeyAlgorithm());
            assertTrue(KeyCertUtil.verifyCertificateSignature(dsaSigned, dsaOwn));
            if (i == 0)
                assertFalse(KeyCertUtil.verifyCertificateSignature(dsaSigned, selfSigned(dsa.generateKey(true), "CN=e")));
        }
    }

    @Test
    void keysAsXmlAndPem() throws Exception {
        Tools.run("openssl", "genpkey", "-algorithm", "RSA", "-pkeyopt", "rsa_keygen_bits:1024", "-out", "k.pem");
        // genpkey writes a PKCS#8 PEM, and stripPemArmor yields the DER bytes that
        // PKCS8EncodedKeySpec needs.
        byte[] der = KeyCertUtil.stripPemArmor(Tools.read("k.pem"));
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        RsaKeyData key = (RsaKeyData) KeyCertUtil.toRsaKeyStruct(priv, null);
        String xml = KeyCertUtil.rsaToXml(key, true);
        // AQAB is the Base64 form of the exponent 65537. With true the private parts from P to D
        // are included, and with false D is left out.
        assertTrue(xml.startsWith("<RSAKeyValue><Modulus>") && xml.contains("<Exponent>AQAB</Exponent><P>") && xml.endsWith("</D></RSAKeyValue>"), xml);
        assertFalse(KeyCertUtil.rsaToXml(key, false).contains("<D>"));
        // the key struct after rsaToXml holds unsigned, padded parts
        Tools.write("out.pem", KeyCertUtil.rsaKeyToPem(key).getBytes());
        assertTrue(Tools.run("openssl", "rsa", "-check", "-noout", "-in", "out.pem").contains("RSA key ok"));
        // asn1parse prints a negative INTEGER with a minus sign, so the absence of ":-" means
        // every integer in the PEM was encoded as non-negative.
        assertFalse(Tools.run("openssl", "asn1parse", "-in", "out.pem").contains(":-"));

        DsaKeyData dsa = new DsaSigner().generateKey(true);
        String dsaXml = KeyCertUtil.dsaToXml(dsa, true);
        assertTrue(dsaXml.matches("<DSAKeyValue><P>.+</P><Q>.+</Q><G>.+</G><Y>.+</Y><X>.+</X></DSAKeyValue>"), dsaXml);
        Tools.write("dsa.pem", KeyCertUtil.dsaKeyToPem(dsa).getBytes());
        assertTrue(Tools.run("openssl", "dsa", "-noout", "-text", "-in", "dsa.pem").contains("priv:"));
        assertFalse(Tools.run("openssl", "asn1parse", "-in", "dsa.pem").contains(":-"));

        // keyToXml with false gives only the public modulus and exponent, and a null certificate
        // gives an empty string.
        KeyCertificate kc = load(KeyCertUtil.buildPkcs12("CN=x", 1, "pw", 1, null, null, null, 1024, "SHA1"), "pw");
        assertTrue(KeyCertUtil.keyToXml(kc, false).matches("<RSAKeyValue><Modulus>[^<]+</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>"));
        assertEquals("", KeyCertUtil.keyToXml(null, true));
    }

    @Test
    void readCertificatesAndDigest() throws Exception {
        // Creates a throwaway self-signed certificate valid for two days, then writes a DER copy
        // of it.
        Tools.run("openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "c.key", "-out", "c.pem",
                "-subj", "/CN=File Test/O=Acme", "-days", "2");
        Tools.run("openssl", "x509", "-in", "c.pem", "-outform", "DER", "-out", "c.der");
        byte[] pem = KeyCertUtil.readFileBytes(Tools.file("c.pem").getPath());
        byte[] der = KeyCertUtil.readFileBytes(Tools.file("c.der").getPath());
        assertArrayEquals(der, KeyCertUtil.stripPemArmor(pem));
        // stripPemArmor returns DER input unchanged and decodes PEM to the same bytes.
        // normalizeBytes does the same for bare Base64.
        assertArrayEquals(der, KeyCertUtil.stripPemArmor(der));
        assertArrayEquals(der, KeyCertUtil.normalizeBytes(java.util.Base64.getEncoder().encode(der)));
        assertTrue(KeyCertUtil.parseCertificate(KeyCertUtil.stripPemArmor(pem)).getSubjectX500Principal().getName().contains("CN=File Test"));

        String fingerprint = Tools.run("openssl", "x509", "-in", "c.pem", "-noout", "-fingerprint", "-sha1");
        // openssl prints a line of the form "SHA1 Fingerprint=AA:BB:...". The part after '=', with
        // colons removed and lowercased, must match computeDigestHex.
        assertEquals(fingerprint.substring(fingerprint.indexOf('=') + 1).trim().replace(":", "").toLowerCase(),
                KeyCertUtil.computeDigestHex("SHA1", der));
        // Empty input yields an empty string, not the digest of zero bytes.
        assertEquals("", KeyCertUtil.computeDigestHex("SHA1", new byte[0]));
        // KeyCertException carries a numeric code: 303 for a file that cannot be read and 280 for
        // bytes that are not a certificate.
        assertEquals(303, assertThrows(KeyCertException.class, () -> KeyCertUtil.readFileBytes("/no/such/file")).code);
        assertEquals(280, assertThrows(KeyCertException.class, () -> KeyCertUtil.parseCertificate(new byte[] {1, 2})).code);
    }

    /**
     * Decodes decrypted bytes as an RSA private key sequence and returns its modulus as a positive
     * number. It returns null when the decoder marks the bytes invalid, so output from a wrong
     * password can be compared without throwing.
     */
    static BigInteger decryptedModulus(byte[] plain) {
        RsaPrivateKeySequence k = new RsaPrivateKeySequence();
        k.decode(plain, 0);
        return k.valid ? new BigInteger(1, k.modulus.bytes) : null;
    }

    @Test
    void decryptTraditionalPemAndPuttyKeys() throws Exception {
        Tools.run("openssl", "genpkey", "-algorithm", "RSA", "-pkeyopt", "rsa_keygen_bits:1024", "-out", "plain.pem");
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(KeyCertUtil.stripPemArmor(Tools.read("plain.pem"))));
        // Runs once with triple DES and once with AES-128, so both IV lengths are covered.
        for (String cipher : new String[] {"-des3", "-aes128"}) {
            Tools.run("openssl", "rsa", "-traditional", cipher, "-in", "plain.pem", "-out", "enc.pem", "-passout", "pass:pw");
            RegexMatcher m = KeyCertUtil.PEM_PATTERN.matcher(new String(Tools.read("enc.pem")));
            assertTrue(m.find());
            // Group 8 holds the PEM header lines, from which the DEK-Info value "ALG,IVHEX" is
            // taken. Group 9 is the Base64 body.
            String dek = m.group(8).substring(m.group(8).indexOf("DEK-Info:") + 9).trim();
            String alg = dek.substring(0, dek.indexOf(','));
            // BigInteger drops leading zero bytes of the IV, so leftPad restores the block size:
            // 16 bytes for AES and 8 otherwise.
            byte[] iv = new BigInteger(dek.substring(dek.indexOf(',') + 1), 16).toByteArray();
            iv = KeyCertUtil.leftPad(alg.startsWith("AES") ? 16 : 8, iv);
            byte[] data = ByteUtil.base64Decode(m.group(9));
            assertEquals(priv.getModulus(), decryptedModulus(KeyCertUtil.decryptKeyData(data, "pw", alg, iv, false)));
            BigInteger wrong;
            // A wrong password may fail the padding and throw, or decrypt to bytes that are not
            // the key. Both outcomes count as a mismatch.
            try {
                wrong = decryptedModulus(KeyCertUtil.decryptKeyData(data, "nope", alg, iv, false));
            } catch (RuntimeException e) {
                wrong = null;
            }
            assertNotEquals(priv.getModulus(), wrong);
        }

        Tools.write("pass.txt", "pw\n".getBytes());
        Tools.run("openssl", "rsa", "-traditional", "-in", "plain.pem", "-out", "trad.pem");
        // puttygen converts the traditional key to a version 2 PPK protected with the passphrase
        // read from pass.txt.
        Tools.run("puttygen", "trad.pem", "-O", "private", "--ppk-param", "version=2", "--new-passphrase", "pass.txt", "-o", "k.ppk");
        RegexMatcher m = KeyCertUtil.PUTTY_KEY_PATTERN.matcher(new String(Tools.read("k.ppk")));
        assertTrue(m.find());
        // Group 3 is the encryption name and group 8 is the Base64 private blob.
        assertEquals("aes256-cbc", m.group(3));
        byte[] blob = KeyCertUtil.decryptAes256Key(ByteUtil.base64Decode(m.group(8)), "pw", m.group(3));
        // The decrypted blob starts with a 4-byte length, followed by that many bytes of the
        // private exponent.
        int len = (int) ByteUtil.getLong(blob, 0, 4);
        assertEquals(priv.getPrivateExponent(), new BigInteger(1, ByteUtil.subArray(blob, 4, len)));
        byte[] bad = KeyCertUtil.decryptAes256Key(ByteUtil.base64Decode(m.group(8)), "bad", m.group(3));
        // A wrong passphrase yields a different length prefix.
        assertNotEquals(ByteUtil.getLong(blob, 0, 4), ByteUtil.getLong(bad, 0, 4));
        // An unsupported encryption name gives code 271.
        assertEquals(271, assertThrows(KeyCertException.class, () -> KeyCertUtil.decryptAes256Key(blob, "pw", "des")).code);
    }

    @Test
    void namesOidsAndTimes() throws Exception {
        DistinguishedName dn = KeyCertUtil.parseSubject("CN=\"Doe, John\", E=j@d.example, 2.5.4.10=Acme");
        assertEquals(3, dn.size());
        AttributeTypeValue cn = (AttributeTypeValue) ((RdnSet) dn.get(0)).get(0);
        assertEquals("2.5.4.3", cn.type.value);
        assertEquals("Doe, John", new String(cn.value.bytes));
        // Tag 22 is the ASN.1 IA5String type. It is used for the email value and also for the
        // 0.9.2342.19200300.100.1.25 attribute below.
        assertEquals(22, ((AttributeTypeValue) ((RdnSet) dn.get(1)).get(0)).value.tag);
        assertEquals("2.5.4.10", ((AttributeTypeValue) ((RdnSet) dn.get(2)).get(0)).type.value);
        assertEquals(22, ((AttributeTypeValue) ((RdnSet) KeyCertUtil.parseSubject("CN=x, 0.9.2342.19200300.100.1.25=example").get(1)).get(0)).value.tag);
        assertEquals("CN", KeyCertUtil.oidName("2.5.4.3"));
        assertEquals("RSA", KeyCertUtil.oidToName("1.2.840.113549"));
        // An unknown OID comes back unchanged.
        assertEquals("9.9.9", KeyCertUtil.oidToName("9.9.9"));
        assertEquals("1.2.840.113549.1.1.11", KeyCertUtil.signatureOidFor("sha-256"));
        // An empty hash name falls back to the SHA-1 with RSA signature OID.
        assertEquals("1.2.840.113549.1.1.5", KeyCertUtil.signatureOidFor(""));
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        // clear() zeroes the milliseconds and other fields. Calendar months start at 0, so 11 is
        // December.
        c.clear();
        c.set(2049, 11, 31, 23, 59, 58);
        // Dates up to the end of 2049 use the two-digit-year UTCTime form, and dates from 2050 on
        // use the four-digit-year GeneralizedTime form.
        assertEquals("491231235958Z", KeyCertUtil.formatUtcTime(c.getTime()));
        c.set(2050, 0, 1, 0, 0, 0);
        assertEquals("20500101000000Z", KeyCertUtil.formatUtcTime(c.getTime()));
    }

    @Test
    void subjectAltNamesRoundTrip() throws Exception {
        String names = "dns:a.example,email:x@y.example,ip:127.0.0.1,uri:http://a.example/,rid:1.2.3.4";
        byte[] der = KeyCertUtil.parseSubjectAltNames(names).encode();
        // All five supported name types survive encoding and decoding in their original order.
        assertEquals(names, KeyCertUtil.altNamesToString(der));
        // dirname entries cannot be parsed from text, and an entry without a type prefix is
        // rejected as well.
        KeyCertException e = assertThrows(KeyCertException.class, () -> KeyCertUtil.parseSubjectAltNames("dirname:CN=x"));
        assertEquals("dirname not supported.", e.getMessage());
        assertThrows(KeyCertException.class, () -> KeyCertUtil.parseSubjectAltNames("nocolon"));

        // The config gives openssl a dir_sect section, from which the directoryName alternative
        // name is built.
        Tools.write("san.cnf", ("[req]\ndistinguished_name=dn\n[dn]\n[dir_sect]\nC=DE\nO=Dir Org\nCN=Dir Name\n").getBytes());
        Tools.run("openssl", "req", "-x509", "-newkey", "rsa:1024", "-nodes", "-keyout", "san.key", "-out", "san.pem", "-subj", "/CN=san",
                "-config", "san.cnf", "-addext", "subjectAltName=DNS:first.example,dirName:dir_sect,DNS:last.example");
        OctetString san = new OctetString();
        // getExtensionValue returns the extension wrapped in an OCTET STRING, and
        // OctetString.parse unwraps it to the raw GeneralNames bytes.
        san.parse(KeyCertUtil.parseCertificate(KeyCertUtil.stripPemArmor(Tools.read("san.pem"))).getExtensionValue("2.5.29.17"));
        // Although dirname cannot be parsed from text, altNamesToString renders it in place
        // between the two DNS names.
        assertEquals("dns:first.example,dirname:C=DE, O=Dir Org, CN=Dir Name,dns:last.example", KeyCertUtil.altNamesToString(san.bytes));
    }

    @Test
    void openKeyStoreTypes() {
        // Types 2 and 3 both open PKCS#12 and type 1 opens JKS. An empty provider name acts like
        // null, while an unknown provider gives code 271.
        assertEquals("pkcs12", KeyCertUtil.openKeyStore(2, null).getType());
        assertEquals("pkcs12", KeyCertUtil.openKeyStore(3, "").getType());
        assertEquals("jks", KeyCertUtil.openKeyStore(1, null).getType());
        assertEquals(271, assertThrows(KeyCertException.class, () -> KeyCertUtil.openKeyStore(2, "NoSuchProvider")).code);
    }
}
