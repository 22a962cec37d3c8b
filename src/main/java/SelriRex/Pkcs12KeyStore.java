/*
 * Loads a PKCS#12 store from bytes, or from a file whose path is given as bytes, and answers
 * certificate and private key queries. open decodes the PFX and walks each safe contents entry,
 * decrypting encrypted ones with the password. parseCertBags puts X.509 certificates into the
 * inherited certificates list and encrypted key bags into keyEntries. Keys stay encrypted until
 * getPrivateKeyPem, getPrivateKey or getPrivateKeyType decrypts them, and each of these also
 * overwrites keyAlgorithmOid. Keys are found by local key id text, and certificates by a subject
 * substring or a thumbprint. createCertificate builds new PKCS#12 data but does not reload the
 * lists.
 */
package SelriRex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

public class Pkcs12KeyStore extends CertStore {
    /**
     * Holds the algorithm OID of the key decrypted most recently; getPrivateKeyPem reads it right
     * after extractPrivateKeyBytes sets it.
     */
    private String keyAlgorithmOid = ""; // 1.2.840.113549.1.1.1 (RSA) / 1.2.840.10040.4.1 (DSA)
     /**
      * KeyEntry items in bag order, each still holding its encrypted key bag.
      */
     private Vector keyEntries    = new Vector();

    protected Pkcs12KeyStore() {
    }

    @Override
	public void open(int mode, byte[] data, String password) {
        this.password = password;

        // The original bytes are kept, so in mode 2 storeData holds the path that
        // createCertificate later writes to.
        storeData = ByteUtil.copy(data);

        storeMode = mode;
        // In mode 2 the data bytes are a file path, and the file contents replace data before
        // parsing.
        if (mode == 2) {
            File pfxFile = new File(ByteUtil.bytesToString(data));
            if (!pfxFile.exists()) {
                // A missing file leaves the store empty without an error, and createCertificate
                // can still create the file later.
                return;
            }

            ByteBuilder pfxData = new ByteBuilder();
            byte[] buffer = new byte[65536];
            int br = 0;
            try {
                try (FileInputStream fs = new FileInputStream(pfxFile)) {
                    while ((br = fs.read(buffer)) > 0) {
                        pfxData.append(buffer, 0, br);
                    }
                }
            } catch (Exception ex) {
                // Any read failure is reported as error 305 with only the file name.
                throw new CoreException(305, "Could not read file (" + pfxFile.getName() + ").");
            }

            data = pfxData.toByteArray();
        } else if (data.length == 0) {
            // Empty in-memory data leaves the store empty instead of failing to parse.
            return;
        }

        try {
            parseSafeContents(data);
        } catch (CoreException ex) {
            // Any parse or decryption failure, including error 271 from decryptPbe for a wrong
            // password, is rethrown with one combined message.
            throw new CoreException(ex,
                          "Cannot open cerificate store: Invalid format or the specified password is not correct.");
        }

    }

    /**
     * The authenticated safe is read only when it holds plain Data; otherwise safeContents stays
     * empty and nothing is loaded. Each entry is either Data, whose bags are parsed directly, or
     * EncryptedData, which is decrypted with the password first. Entries of other content types
     * are skipped.
     */
    private void parseSafeContents(byte[] data) {
        PfxData pfx = new PfxData();
        pfx.parse(data);

        ContentInfoList safeContents = new ContentInfoList();
        if (pfx.authSafe.content.value instanceof DataContent) {
            safeContents.parse(((DataContent) pfx.authSafe.content.value).bytes);
        }

        for (int i = 0; i < safeContents.size(); ++i) {
            Pkcs7ContentInfo safeBag = (Pkcs7ContentInfo) safeContents.get(i);

            if (safeBag.content.value instanceof DataContent) {
                parseCertBags(((DataContent) safeBag.content.value).bytes);
            } else if (safeBag.content.value instanceof EncryptedDataContent) {
                EncryptedDataContent encrypted = (EncryptedDataContent) safeBag.content.value;

                String algOid = encrypted.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.value;
                Asn1Object param = encrypted.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
                byte[] certData = encrypted.encryptedContentInfo.encryptedContent.bytes;

                // Decryption uses the algorithm OID and PBE parameters stored with this entry, so
                // entries in one file may use different schemes.
                certData = decryptPbe(certData, algOid, param);

                parseCertBags(certData);
            }

        }

    }

    /**
     * Both certificates and keys take the local key id and friendly name, which lets a certificate
     * be matched to its key by equal local key id text, as listCertificates does. Bag types other
     * than certificate and shrouded key bags are ignored.
     */
    private void parseCertBags(byte[] data) {
        SafeBagList certBags = new SafeBagList();
        certBags.parse(data);

        for (int i = 0; i < certBags.size(); ++i) {
            Pkcs12SafeBag certEntry = (Pkcs12SafeBag) certBags.get(i);

            if (certEntry.bagValue.value instanceof CertBag) {
                CertBag cert = (CertBag) certEntry.bagValue.value;
                // Only X.509 certificate bags (the PKCS#9 x509Certificate type) are kept; other
                // certificate types are skipped.
                if (cert.certId.value.equals("1.2.840.113549.1.9.22.1")) {
                    X509Cert x509 = new X509Cert();
                    x509.parse(((OctetString) cert.certValue.value).bytes);

                    CertEntry entry = new CertEntry();
                    entry.localKeyId = findAttribute(certEntry.attributes.items, "1.2.840.113549.1.9.21");
                    entry.friendlyName = findAttribute(certEntry.attributes.items, "1.2.840.113549.1.9.20");
                    entry.certificate = x509;
                    certificates.add(entry);

                }
            } else if (certEntry.bagValue.value instanceof ShroudedKeyBag) {
                KeyEntry e = new KeyEntry();
                e.localKeyId = findAttribute(certEntry.attributes.items, "1.2.840.113549.1.9.21");
                e.friendlyName = findAttribute(certEntry.attributes.items, "1.2.840.113549.1.9.20");
                e.keyInfo = (ShroudedKeyBag) certEntry.bagValue.value;

                keyEntries.add(e);
            }
        }
    }

    /**
     * Returns the first matching attribute whose first value has the expected tag. A match with
     * another tag does not stop the search, and "" means no usable attribute was found.
     */
    private String findAttribute(Vector attributes, String attrId) {
        for (int j = 0; j < attributes.size(); ++j) {
            BagAttribute attr = (BagAttribute) attributes.get(j);
            if (attr.type.value.equals(attrId)) {
                Asn1Object data = attr.values.get(0);
                byte[] attrBytes = data.bytes;

                // local key id as an OCTET STRING (tag 4)
                if (attrId.equals("1.2.840.113549.1.9.21") && data.tag == 4) {
                    return ByteUtil.toText(ByteUtil.formatBytes(8, attrBytes, 0, attrBytes.length));
                }

                // friendly name as a BMPString (tag 30)
                if (attrId.equals("1.2.840.113549.1.9.20") && data.tag == 30) {
                    // The BMPString is decoded as UTF-16BE and trailing NUL characters are
                    // removed, so "ab\0" becomes "ab".
                    String friendlyName = StringUtils.decode(attrBytes, "UTF-16BE");
                    while (friendlyName.length() > 0 && friendlyName.charAt(friendlyName.length() - 1) == 0) {
                        friendlyName = friendlyName.substring(0, friendlyName.length() - 1);
                    }

                    return friendlyName;
                }

            }

        }

        return "";
    }

    /**
     * Every entry is checked and a later match replaces an earlier one, so the last match wins.
     * "*" therefore selects the last certificate, and a thumbprint match overrides the subject
     * test for that entry. Returns "" when nothing matches.
     */
    @Override
	public String getCertificate(String subjectPart, byte[] thumbprint) {
        CertEntry certEntry = null;
        for (int i = 0; i < certificates.size(); ++i) {
            CertEntry entry = (CertEntry) certificates.get(i);
            if (subjectPart.equals("*")) {
                certEntry = entry;
            } else if (getSubject(entry.certificate).indexOf(subjectPart) > -1) {
                certEntry = entry;
            }

            if (CmsEnvelopedDecryptor.bytesEqual(thumbprint, getCertificateBytes(entry.certificate))) {
                certEntry = entry;
            }

        }

        if (certEntry == null) {
            return "";
        }

        return formatCertificate(certEntry.certificate);
    }

    /**
     * The key length in bits is chosen from the PBE OID listed below: 192 bits is 24 bytes for
     * 3-key Triple DES, and 40 bits is 5 bytes. An unknown OID keeps keySize 0, so a 0-byte key is
     * requested and the result is ByteUtil.EMPTY.
     */
    private byte[] decryptPbe(byte[] data, String algOid, Asn1Object parameters) {
        int keySize = 0;

        /*

         pbeWithSHAAnd128BitRC4                          1.2.840.113549.1.12.1.1
         pbeWithSHAAnd40BitRC4                           1.2.840.113549.1.12.1.2
         pbeWithSHAAnd3-KeyTripleDESCBC                  1.2.840.113549.1.12.1.3
         pbeWithSHAAnd2-KeyTripleDESCBC                  1.2.840.113549.1.12.1.4
         pbeWithSHAAnd128BitRC2CBC                       1.2.840.113549.1.12.1.5
         pbeWithSHAAnd40BitRC2CBC                        1.2.840.113549.1.12.1.6

         */

        if (algOid.equals("1.2.840.113549.1.12.1.1"))
            keySize = 128;
        else if (algOid.equals("1.2.840.113549.1.12.1.2"))
            keySize = 40;
        else if (algOid.equals("1.2.840.113549.1.12.1.3"))
            keySize = 192;
        else if (algOid.equals("1.2.840.113549.1.12.1.4"))
            keySize = 128;
        else if (algOid.equals("1.2.840.113549.1.12.1.5"))
            keySize = 128;
        else if (algOid.equals("1.2.840.113549.1.12.1.6"))
            keySize = 40;


        byte[] key = null;
        byte[] iv = null;

        // The parameters are re-encoded and parsed again as PKCS#12 PBE parameters to get the salt
        // and iteration count. Parse errors here are outside the try below, so they are not turned
        // into error 271.
        byte[] asn1 = parameters.getEncoded();
        Pkcs12PbeParams e = new Pkcs12PbeParams();
        e.parse(asn1);

        Pkcs12KeyDeriver pbeGen = new Pkcs12KeyDeriver();
        pbeGen.setSalt(e.salt.bytes);
        pbeGen.setHashAlgorithm("SHA1");
        pbeGen.setPassword(password);

        try {
            // Key and IV come from separate SHA1 derivations with the same salt and iteration
            // count. The 8-byte IV is passed only to the block ciphers and not to RC4.
            key = pbeGen.deriveKey(e.iterations.value, keySize / 8);
            iv = pbeGen.deriveIv(e.iterations.value, 8);

            byte[] decryptedData = null;
            SymmetricCipher cipher = null;

            if (algOid.equals("1.2.840.113549.1.12.1.1") || algOid.equals("1.2.840.113549.1.12.1.2")) {
                decryptedData = Rc4Cipher.decrypt(data, key);
            } else if (algOid.equals("1.2.840.113549.1.12.1.3") || algOid.equals("1.2.840.113549.1.12.1.4")) {
                cipher = CryptoUtil.getCipher("3des");
                CryptoUtil.setPadding(cipher, 2);
                CryptoUtil.setMode(cipher, 1);
                decryptedData = cipher.init(key, iv).process(data, 0, data.length);

            } else if (algOid.equals("1.2.840.113549.1.12.1.5") || algOid.equals("1.2.840.113549.1.12.1.6")) {
                cipher = CryptoUtil.getCipher("rc2");
                CryptoUtil.setPadding(cipher, 2);
                CryptoUtil.setMode(cipher, 1);

                // RC2 also gets its effective key size, 40 or 128 bits, from the OID.
                CryptoUtil.setKeyBits(cipher, keySize);
                decryptedData = cipher.init(key, iv).process(data, 0, data.length);

            } else {
                decryptedData = ByteUtil.EMPTY;
            }

            return decryptedData;
        } catch (Exception ex) {}

        // Any exception during derivation or decryption ends up here and is reported as a wrong
        // password.
        throw new CoreException(271,
                          "Cannot open certificate store: The specified password is not correct.");
    }

    @Override
	public void removeCertificate(String subjectPart) {
        // Removing is not supported, so every call throws error 702.
        throw new CoreException(702, "Not implemented.");
    }

    /**
     * subjectPart is compared exactly with the key's local key id text as built by findAttribute,
     * and the first equal entry is returned.
     */
    private KeyEntry findKeyEntry(String subjectPart) {
        for (int i = 0; i < keyEntries.size(); i++) {
            KeyEntry e = (KeyEntry) keyEntries.get(i);
            if (e.localKeyId.equals(subjectPart)) {
                return e;
            }

        }

        return null;
    }

    @Override
	public String getPrivateKeyPem(String subjectPart, String certThumbprint) {
        KeyEntry keyEntry = findKeyEntry(subjectPart);
        if (keyEntry == null) {
            throw new CoreException(289, "Unable to parse private key");
        }

        byte[] keyBytes = null;
        try {
            keyBytes = extractPrivateKeyBytes(keyEntry.keyInfo);
            if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                return ByteUtil.toText(ByteUtil.pemEncode(keyBytes, "RSA PRIVATE KEY"));
            }

            if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                return ByteUtil.toText(ByteUtil.pemEncode(keyBytes, "DSA PRIVATE KEY"));
            }

            return "";
        } catch (Exception ex) {}

        throw new CoreException(289, "Unable to parse private key");
    }

    /**
     * Decrypts the key bag into PKCS#8 bytes and sets keyAlgorithmOid as a side effect. For RSA a
     * fresh PKCS#8 structure is built from only version 0, the algorithm OID and the inner key
     * bytes, and then encoded. DSA bytes are returned as decrypted, and any other algorithm gives
     * null.
     */
    private byte[] extractPrivateKeyBytes(ShroudedKeyBag keyData) {
        byte[] keyBytes = null;
        if (keyData != null) {
            String algOid = keyData.algorithm.algorithm.value;
            Asn1Object param = keyData.algorithm.parameters;
            byte[] encData = keyData.encryptedData.bytes;
            keyBytes = decryptPbe(encData, algOid, param);
        }

        Pkcs8PrivateKey rsaKey = new Pkcs8PrivateKey();
        rsaKey.parse(keyBytes);

        keyAlgorithmOid = rsaKey.algorithm.algorithm.value;
        if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
            byte[] keyRsaData = ByteUtil.copy(rsaKey.privateKey.bytes);

            rsaKey = new Pkcs8PrivateKey();
            rsaKey.version.value = 0;
            rsaKey.algorithm.algorithm.value = keyAlgorithmOid;
            rsaKey.privateKey.bytes = keyRsaData;
            return ByteUtil.copy(rsaKey.getEncoded());
        }

        if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
            return ByteUtil.copy(keyBytes);
        }

        return null;
    }

    @Override
	public boolean hasPrivateKey(String subjectPart) {
        return findKeyEntry(subjectPart) != null;
    }

    @Override
	public String getFriendlyName(String subjectPart) {
        KeyEntry keyEntry = findKeyEntry(subjectPart);
        if (keyEntry == null) {
            return "";
        }

        return keyEntry.friendlyName;
    }

	
    @Override
	public int getPrivateKeyType() {
        if (keyEntries.size() > 0) {
            KeyEntry entry = (KeyEntry) keyEntries.get(0);
            byte[] keyBytes = null;

            String algOid = entry.keyInfo.algorithm.algorithm.value;
            Asn1Object param = entry.keyInfo.algorithm.parameters;
            byte[] encData = entry.keyInfo.encryptedData.bytes;
            keyBytes = decryptPbe(encData, algOid, param);

            Pkcs8PrivateKey rsaKey = new Pkcs8PrivateKey();
            rsaKey.parse(keyBytes);
            keyAlgorithmOid = rsaKey.algorithm.algorithm.value;
            if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                return 1;
            }

            if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                return 2;
            }

        }

        return -1;
    }



    @Override
	public PrivateKey getPrivateKey(String subjectPart, String certThumbprint) {
        KeyEntry keyEntry = findKeyEntry(subjectPart);
        if (keyEntry == null) {
            throw new CoreException(289, "Unable to parse private key");
        }

        byte[] keyBytes = null;
        try {
            if (keyEntry.keyInfo != null) {
                String algOid = keyEntry.keyInfo.algorithm.algorithm.value;
                Asn1Object param = keyEntry.keyInfo.algorithm.parameters;
                byte[] encData = keyEntry.keyInfo.encryptedData.bytes;
                keyBytes = decryptPbe(encData, algOid, param);
            }

            Pkcs8PrivateKey rsaKey = new Pkcs8PrivateKey();
            rsaKey.parse(keyBytes);

            keyAlgorithmOid = rsaKey.algorithm.algorithm.value;

            if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                RsaPrivateKeySequence rsaData = new RsaPrivateKeySequence();
                rsaData.parse(rsaKey.privateKey.bytes);

                // Signum 1 reads each byte array as an unsigned magnitude, so {0x80} becomes 128
                // and not -128.
                BigInteger modulus = new BigInteger(1, rsaData.modulus.bytes);
                BigInteger publicExponent = new BigInteger(1, rsaData.publicExponent.bytes);
                BigInteger privateExponent = new BigInteger(1, rsaData.privateExponent.bytes);
                BigInteger p = new BigInteger(1, rsaData.prime1.bytes);
                BigInteger q = new BigInteger(1, rsaData.prime2.bytes);
                BigInteger dmp1 = new BigInteger(1, rsaData.exponent1.bytes);
                BigInteger dmq1 = new BigInteger(1, rsaData.exponent2.bytes);
                BigInteger coeff = new BigInteger(1, rsaData.coefficient.bytes);

                RSAPrivateCrtKeySpec ks = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, p, q,
                    dmp1, dmq1, coeff);

                KeyFactory fact = KeyFactory.getInstance("RSA");
                return fact.generatePrivate(ks);
            }

            if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                DsaParamSequence params = new DsaParamSequence();
                params.parse(rsaKey.algorithm.parameters.getEncoded());

                Asn1BigInteger dsaData = new Asn1BigInteger();
                dsaData.parse(rsaKey.privateKey.bytes);
                BigInteger x = new BigInteger(1, dsaData.bytes);
                BigInteger p = new BigInteger(1, params.p.bytes);
                BigInteger q = new BigInteger(1, params.q.bytes);
                BigInteger g = new BigInteger(1, params.g.bytes);

                DSAPrivateKeySpec ks = new DSAPrivateKeySpec(x, p, q, g);
                KeyFactory fact = KeyFactory.getInstance("DSA");
                return fact.generatePrivate(ks);
            }

            return null;
        } catch (Exception ex) {}

        throw new CoreException(289, "Unable to parse private key");
    }

    @Override
	public void listCertificates(CertificateSink tstore) throws Exception {
        for (int i = 0; i < certificates.size(); i++) {
            X509Cert cert = ((CertEntry) certificates.get(i)).certificate;

            tstore.add(ByteUtil.pemEncode(getCertificateBytes(cert),"CERTIFICATE"), getSubject(cert), getIssuer(cert),
                               getSerialNumber(cert), hasPrivateKey(((CertEntry) certificates.get(i)).localKeyId));
        }

    }

    @Override
	public PublicKey getPublicKey(String subjectPart, byte[] certThumbprint) {
        CertEntry certEntry = null;

        for (int i = 0; i < certificates.size(); ++i) {
            CertEntry entry = (CertEntry) certificates.get(i);
            if (subjectPart.equals("*")) {
                certEntry = entry;
            } else if (getSubject(entry.certificate).indexOf(subjectPart) > -1) {
                certEntry = entry;
            }

            if (CmsEnvelopedDecryptor.bytesEqual(certThumbprint, getCertificateBytes(entry.certificate))) {
                certEntry = entry;
            }

        }

        if (certEntry == null) {
            return null;
        }

        return extractPublicKey(certEntry.certificate);
    }

    /**
     * Creates a certificate and writes the resulting PKCS#12 data to the store file, or keeps it in memory.
     *
     * @param subjectPart String
     * @param serialNumber int
     * @param numDaysValid int
     * @param caKey KeyCertificate that signs, or null to self-sign
     * @param caCert CertificateHolder whose key algorithm is used when caKey is not DSA
     * @param extensions Vector
     * @param caSubjectPart String
     * @param keySize int
     * @param digestType String (ex: SHA256)
     */
    @Override
	public void createCertificate(String subjectPart, int serialNumber, int numDaysValid,
                               KeyCertificate caKey, CertificateHolder
                               caCert, Vector extensions, String caSubjectPart, int keySize,
                               String digestType) {
        // The new PKCS#12 data is protected with the store password. The in-memory certificate and
        // key lists are not updated, so the new certificate is only visible after the store is
        // opened again. Any failure is reported as error 291.
        try {
          byte[] data = KeyCertUtil.buildPkcs12(subjectPart, serialNumber, password,
                numDaysValid, caKey, caCert, extensions, keySize, digestType);
          if (storeMode == 2) {
            // In mode 2 storeData holds the path, and FileOutputStream replaces any existing file
            // contents.
            try (FileOutputStream fs = new FileOutputStream(ByteUtil.bytesToString(storeData))) {
              fs.write(data);
            }
          } else {
            storeData = ByteUtil.copy(data);
          }

        } catch (Exception ex) {
          throw new CoreException(291, CoreException.describe(ex));
        }
    }

}
