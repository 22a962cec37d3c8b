/*
 * Checks the cryptographic helpers against the JDK and the openssl and zip programs: RSA keys
 * rebuilt from raw numbers or decoded from DER files, RC2, RC4 and triple-DES transforms compared
 * with JDK ciphers, RC2 parameter encoding, and reading a password-protected ZIP entry. Tools runs
 * the external programs and moves their files in and out. Expected failures are checked by the
 * numeric code on the thrown exception.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CipherClassesTest {

    @Test
    void rsaKeysFromNumbers() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
        RsaKeyData parts = new RsaKeyData();
        // toByteArray gives two's-complement bytes, which may begin with a zero sign byte that
        // setKey has to accept.
        parts.modulus = priv.getModulus().toByteArray();
        parts.exponent = priv.getPublicExponent().toByteArray();
        parts.privateExponent = priv.getPrivateExponent().toByteArray();
        parts.p = priv.getPrimeP().toByteArray();
        parts.q = priv.getPrimeQ().toByteArray();
        RsaSigner signer = new RsaSigner();
        signer.setKey(parts);
        // No CRT coefficient is supplied, so setKey derives it from p and q, and it must equal the
        // generator's.
        assertEquals(priv.getCrtCoefficient(), ((RSAPrivateCrtKey) signer.privateKey).getCrtCoefficient());
        assertEquals(1024, signer.getBitLength());
        HashAlgorithm sha = new Sha256Hash();
        assertTrue(signer.verify("x".getBytes(), sha, signer.sign("x".getBytes(), sha)));

        RsaKeyData none = new RsaKeyData();
        none.exponent = parts.exponent;
        // Code 280 both for a key with no modulus and for a modulus with no exponents.
        assertEquals(280, assertThrows(KeyDataException.class, () -> new RsaSigner().setKey(none)).code);
        RsaKeyData noExponents = new RsaKeyData();
        noExponents.modulus = parts.modulus;
        assertEquals(280, assertThrows(KeyDataException.class, () -> new RsaSigner().setKey(noExponents)).code);
    }

    @Test
    void rsaPublicKeyDecoder() throws Exception {
        Tools.run("openssl", "genpkey", "-algorithm", "RSA", "-pkeyopt", "rsa_keygen_bits:1024", "-out", "d.pem");
        Tools.run("openssl", "rsa", "-in", "d.pem", "-pubout", "-outform", "DER", "-out", "spki.der");
        Tools.run("openssl", "rsa", "-in", "d.pem", "-RSAPublicKey_out", "-outform", "DER", "-out", "pkcs1.der");
        // The same key as a SubjectPublicKeyInfo and as a bare PKCS#1 RSAPublicKey, with an empty
        // and a null password, has to give the same modulus.
        RsaPrivateKeyDecoder spki = new RsaPrivateKeyDecoder(Tools.read("spki.der"), "");
        RsaPrivateKeyDecoder bare = new RsaPrivateKeyDecoder(Tools.read("pkcs1.der"), null);
        assertEquals(BigInteger.valueOf(65537), spki.exponent);
        assertEquals(spki.modulus, bare.modulus);
        assertEquals(spki.modulus, ((RSAPublicKey) bare.publicKey).getModulus());
        // Two loose bytes that form no key fail with code 280.
        assertEquals(280, assertThrows(KeyFormatException.class, () -> new RsaPrivateKeyDecoder(new byte[] {5, 9}, "")).code);
        byte[] octets = {0x30, 0x03, 0x04, 0x01, 0x00};
        assertEquals("Unknown ASN.1 format for RSA key.",
                assertThrows(KeyFormatException.class, () -> new RsaPrivateKeyDecoder(octets, "")).getMessage());
    }

    @Test
    void cipherSpecsRoundTrip() throws Exception {
        byte[] data = "sixteen bytes!!!".getBytes();
        BlockCipherSpec rc2 = new BlockCipherSpec();
        rc2.generateKey();
        rc2.generateIV();
        // The generated RC2 key is 8 bytes, matching the 64 effective bits given to the JDK below.
        assertEquals(8, rc2.key.length);
        // The 16-byte input is two whole blocks, so the JDK cipher without padding can serve as
        // the reference.
        byte[] enc = rc2.createEncryptor(rc2.key, rc2.iv).transformFinalBlock(data, 0, data.length);
        Cipher jdk = Cipher.getInstance("RC2/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rc2.key, "RC2"), new RC2ParameterSpec(64, rc2.iv));
        assertArrayEquals(jdk.doFinal(data), enc);
        assertArrayEquals(data, rc2.createDecryptor(rc2.key, rc2.iv).transformFinalBlock(enc, 0, enc.length));
        // 5 bytes is not a whole block, so the unpadded transform fails.
        assertThrows(CryptoException.class, () -> rc2.createEncryptor(rc2.key, rc2.iv).transformFinalBlock(data, 0, 5));

        CipherParams rc4 = new CipherParams();
        rc4.initKey();
        rc4.initIv();
        // The IV is 16 bytes though RC4 does not use one: the decryptor works with null, and the
        // output equals Rc4Cipher's from the key alone.
        assertEquals(16, rc4.iv.length);
        byte[] enc4 = rc4.createEncryptor(rc4.key, rc4.iv).transformFinalBlock(data, 0, 5);
        assertArrayEquals(Rc4Cipher.encrypt(java.util.Arrays.copyOf(data, 5), rc4.key), enc4);
        assertArrayEquals(java.util.Arrays.copyOf(data, 5), rc4.createDecryptor(rc4.key, null).transformFinalBlock(enc4, 0, 5));
    }

    @Test
    void rc2Parameters() throws Exception {
        Rc2Cipher rc2 = new Rc2Cipher();
        rc2.setKeySize(64);
        assertEquals(64, rc2.getKeySize());
        // 56 bits is refused with code 223 while 64 is accepted.
        assertEquals(223, assertThrows(PasswordException.class, () -> rc2.setKeySize(56)).code);
        Asn1Buffer out = new Asn1Buffer();
        rc2.encode(out);
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("RC2");
        jdk.init(new RC2ParameterSpec(64, new byte[8]));
        // The encoding has to match the JDK's RC2 parameters for 64 bits with an 8-byte IV of
        // zeros.
        assertArrayEquals(jdk.getEncoded(), out.toByteArray());

        jdk = AlgorithmParameters.getInstance("RC2");
        jdk.init(new RC2ParameterSpec(40, new byte[8]));
        Rc2Cipher read = new Rc2Cipher();
        read.decode(new Asn1Buffer(jdk.getEncoded()));
        assertEquals(40, read.getKeySize());
        // An unrecognized key size code makes getKeySize fail with 223.
        read.parameters.keySizeCode = 7;
        assertEquals(223, assertThrows(PasswordException.class, read::getKeySize).code);
    }

    @Test
    void tripleDesDecryptor() throws Exception {
        byte[] data = "triple DES, chained".getBytes();
        byte[] iv = "12345678".getBytes();
        for (int keyLength : new int[] {24, 16}) {
            byte[] key = RandomBytes.generate(keyLength);
            // A 16-byte key is two-key triple DES: the JDK needs 24 bytes, with the first 8
            // repeated as the third key.
            byte[] jdkKey = java.util.Arrays.copyOf(key, 24);
            if (keyLength == 16)
                System.arraycopy(key, 0, jdkKey, 16, 8);
            Cipher c = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(jdkKey, "DESede"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(data);
            // The decryptor has to undo CBC and the PKCS5 padding to give back exactly the 19
            // input bytes.
            assertArrayEquals(data, new Rc2CbcDecryptor(key, iv, 1, 2).transformFinalBlock(enc, 0, enc.length));
        }
    }

    @Test
    void zipCryptoEntries() throws Exception {
        Tools.write("z.txt", "zip crypto says hello".getBytes());
        Tools.file("z.zip").delete();
        // -0 stores without compression, so decrypting the entry gives the file text directly.
        Tools.run("zip", "-0", "-P", "pw", "z.zip", "z.txt");
        byte[] zip = Tools.read("z.zip");
        // The ZIP local file header holds the modification time at offset 10, the CRC-32 at 14 and
        // the compressed size at 18, little-endian, so the bytes are passed in reverse.
        long time = ByteUtil.getLong(new byte[] {zip[11], zip[10]}, 0, 2);
        long crc = ByteUtil.getLong(new byte[] {zip[17], zip[16], zip[15], zip[14]}, 0, 4);
        int size = (int) ByteUtil.getLong(new byte[] {zip[21], zip[20], zip[19], zip[18]}, 0, 4);
        // The entry data follows the 30-byte fixed header, the file name and the extra field,
        // whose lengths sit at offsets 26 and 28.
        int start = 30 + zip[26] + zip[28];
        byte[] entry = java.util.Arrays.copyOfRange(zip, start, start + size);
        DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(entry), "pw".getBytes(), crc, time);
        assertEquals("zip crypto says hello", new String(in.readAllBytes()));
        int refused = 0;
        // ZipCrypto checks a password against one header byte, so a wrong one passes by chance now
        // and then; the test tolerates one of three getting through.
        for (String bad : new String[] {"bad1", "bad2", "bad3"}) {
            try {
                new DecryptingInputStream(new ByteArrayInputStream(entry), bad.getBytes(), crc, time);
            } catch (PasswordException e) {
                assertEquals(105, e.code);
                refused++;
            }
        }
        assertTrue(refused >= 2);
    }
}
