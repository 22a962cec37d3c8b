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

/**
 * Reads PKCS#12 data from a file path or from bytes in memory. Certificates are parsed up front,
 * while key bags stay encrypted until a key is requested.
 */
public class Pkcs12KeyStore extends CertStore {
    /**
     * OID of the key decrypted most recently; each key extraction overwrites it.
     */
    private String keyAlgorithmOid = ""; // 1.2.840.113549.1.1.1 (RSA) / 1.2.840.10040.4.1 (DSA)
     private Vector keyEntries    = new Vector();

    protected Pkcs12KeyStore() {
    }

    @Override
	public void open(int mode, byte[] data, String password) {
        // The password is kept because every later key access decrypts with it.
        this.password = password;

        storeData = CryptoUtil.copy(data);

        storeMode = mode;
        // In mode 2 the data holds a file path, and a missing file leaves the store empty without
        // an error. In other modes the data is the PFX itself, and empty data leaves the store
        // empty.
        if (mode == 2) {
            File pfxFile = new File(CryptoUtil.asString(data));
            if (!pfxFile.exists()) {
                return;
            }

            ByteAccumulator pfxData = new ByteAccumulator();
            byte[] buffer = new byte[65536];
            int br = 0;
            try {
                FileInputStream fs = new FileInputStream(pfxFile);
                while ((br = fs.read(buffer)) > 0) {
                    pfxData.append(buffer, 0, br);
                }
                fs.close();
            } catch (Exception ex2) {
                throw new CoreException(305, "Could not read file (" + pfxFile.getName() + ").");
            }

            data = pfxData.toByteArray();
        } else if (data.length == 0) {
            return;
        }

        // A wrong password surfaces as a parse or decrypt failure, so one message covers both
        // causes.
        try {
            parseSafeContents(data);
        } catch (CoreException ex) {
            throw new CoreException(ex,
                          "Cannot open cerificate store: Invalid format or the specified password is not correct.");
        }

    }

    /**
     * Each content info in the auth safe is either plain data or encrypted data. Encrypted data is
     * decrypted with the password before its bags are parsed, and other content types are skipped.
     */
    private void parseSafeContents(byte[] data) {
        PfxData pfx = new PfxData();
        pfx.parse(data);

        ContentInfoSequence safeContents = new ContentInfoSequence();
        if (pfx.attributes.content.inner instanceof Asn1Data) {
            safeContents.parse(((Asn1Data) pfx.attributes.content.inner).valueBytes);
        }

        for (int i = 0; i < safeContents.size(); ++i) {
            ContentInfo safeBag = (ContentInfo) safeContents.get(i);

            if (safeBag.content.inner instanceof Asn1Data) {
                parseCertBags(((Asn1Data) safeBag.content.inner).valueBytes);
            } else if (safeBag.content.inner instanceof EncryptedData) {
                EncryptedData encrypted = (EncryptedData) safeBag.content.inner;

                String algOid = encrypted.encryptedContentInfo.algorithm.oid.value;
                Asn1Object param = encrypted.encryptedContentInfo.algorithm.parameters;
                byte[] certData = encrypted.encryptedContentInfo.encryptedContent.valueBytes;

                certData = decryptPbe(certData, algOid, param);

                parseCertBags(certData);
            }

        }

    }

    /**
     * Keeps only certificate bags of type x509Certificate (9.22.1) and encrypted key bags. The key
     * bags are stored undecrypted.
     */
    private void parseCertBags(byte[] data) {
        SafeBagSequence certBags = new SafeBagSequence();
        certBags.parse(data);

        for (int i = 0; i < certBags.size(); ++i) {
            SafeBag certEntry = (SafeBag) certBags.get(i);

            if (certEntry.bagValue.inner instanceof CertBag) {
                CertBag cert = (CertBag) certEntry.bagValue.inner;
                if (cert.certType.value.equals("1.2.840.113549.1.9.22.1")) {
                    X509Cert x509 = new X509Cert();
                    x509.parse(((OctetString) cert.certValue.inner).valueBytes);

                    CertEntry entry = new CertEntry();
                    entry.localKeyId = findAttribute(certEntry.bagAttributes.elements, "1.2.840.113549.1.9.21");
                    entry.friendlyName = findAttribute(certEntry.bagAttributes.elements, "1.2.840.113549.1.9.20");
                    entry.certificate = x509;
                    certificates.add(entry);

                }
            } else if (certEntry.bagValue.inner instanceof EncryptedPrivateKeyInfo) {
                KeyEntry e = new KeyEntry();
                e.localKeyId = findAttribute(certEntry.bagAttributes.elements, "1.2.840.113549.1.9.21");
                e.friendlyName = findAttribute(certEntry.bagAttributes.elements, "1.2.840.113549.1.9.20");
                e.keyInfo = (EncryptedPrivateKeyInfo) certEntry.bagValue.inner;

                keyEntries.add(e);
            }
        }
    }

    /**
     * Uses the first value of a matching attribute. localKeyId needs an OCTET STRING and comes
     * back as hex; friendlyName needs a BMPString. A value with the wrong tag makes the search go
     * on to later attributes, and the result is "" if none fits.
     */
    private String findAttribute(Vector attributes, String attrId) {
        for (int j = 0; j < attributes.size(); ++j) {
            BagAttribute attr = (BagAttribute) attributes.get(j);
            if (attr.type.value.equals(attrId)) {
                Asn1Object data = attr.values.get(0);
                byte[] attrBytes = data.valueBytes;

                // local key id as an OCTET STRING (tag 4)
                if (attrId.equals("1.2.840.113549.1.9.21") && data.tag == 4) {
                    return "" + CryptoUtil.toHexString(attrBytes, 0, attrBytes.length);
                }

                // friendly name as a BMPString (tag 30)
                if (attrId.equals("1.2.840.113549.1.9.20") && data.tag == 30) {
                    String friendlyName = "";
                    friendlyName = CryptoUtil.decodeString(attrBytes, "UTF-16BE");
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
     * The last matching entry in the list wins, and "*" matches every entry. A thumbprint match is
     * tested after the subject match on the same entry.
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

            if (CryptoUtil.bytesEqual(thumbprint, getCertificateBytes(entry.certificate))) {
                certEntry = entry;
            }

        }

        return formatCertificate(certEntry.certificate);
    }

    /**
     * Key sizes are in bits, and keySize / 8 gives the key length in bytes; e.g. 3-key triple DES
     * needs 192 bits, so 24 bytes. The IV is always 8 bytes. An unrecognised OID leaves keySize at
     * 0 and yields an empty array.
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

        byte[] asn1 = parameters.getEncoded();
        PbeParameters e = new PbeParameters();
        e.parse(asn1);

        PbeKeyGenerator pbeGen = new PbeKeyGenerator();
        pbeGen.setSalt(e.salt.valueBytes);
        pbeGen.setDigest("SHA1");
        // The key and IV are derived with SHA-1 from the password, the salt and the iteration
        // count.
        pbeGen.setPassword(password);

        try {
            key = pbeGen.deriveKey(e.iterations.intValue, keySize / 8);
            iv = pbeGen.deriveIv(e.iterations.intValue, 8);

            byte[] decryptedData = null;
            BlockCipher cipher = null;

            if (algOid.equals("1.2.840.113549.1.12.1.1") || algOid.equals("1.2.840.113549.1.12.1.2")) {
                decryptedData = Rc4Cipher.decrypt(data, key);
            } else if (algOid.equals("1.2.840.113549.1.12.1.3") || algOid.equals("1.2.840.113549.1.12.1.4")) {
                cipher = CipherFactory.create("3des");
                CipherFactory.setPadding(cipher, 2);
                CipherFactory.setMode(cipher, 1);
                decryptedData = cipher.init(key, iv).decrypt(data, 0, data.length);

            } else if (algOid.equals("1.2.840.113549.1.12.1.5") || algOid.equals("1.2.840.113549.1.12.1.6")) {
                cipher = CipherFactory.create("rc2");
                CipherFactory.setPadding(cipher, 2);
                CipherFactory.setMode(cipher, 1);

                // The 40-bit and 128-bit RC2 variants share one cipher, so the effective key bits
                // are set from the OID.
                CipherFactory.setKeyBits(cipher, keySize);
                decryptedData = cipher.init(key, iv).decrypt(data, 0, data.length);

            } else {
                decryptedData = ByteArrays.EMPTY;
            }

            return decryptedData;
        } catch (Exception ex) {}

        // Any failure during derivation or decryption is reported as a wrong password, code 271.
        throw new CoreException(271,
                          "Cannot open certificate store: The specified password is not correct.");
    }

    @Override
	public void removeCertificate(String subjectPart) {
        // Always throws code 702.
        throw new CoreException(702, "Not implemented.");
    }

    /**
     * Matches subjectPart exactly against the local key id hex string and returns the first match.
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
            // keyAlgorithmOid is set by extractPrivateKeyBytes, so these checks must follow that
            // call.
            if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                return CryptoUtil.asString(CryptoUtil.toPem(keyBytes, "RSA PRIVATE KEY"));
            }

            if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                return CryptoUtil.asString(CryptoUtil.toPem(keyBytes, "DSA PRIVATE KEY"));
            }

            // An algorithm other than RSA or DSA gives an empty string.
            return "";
        } catch (Exception ex) {}

        throw new CoreException(289, "Unable to parse private key");
    }

    private byte[] extractPrivateKeyBytes(EncryptedPrivateKeyInfo keyData) {
        byte[] keyBytes = null;
        if (keyData != null) {
            String algOid = keyData.algorithm.oid.value;
            Asn1Object param = keyData.algorithm.parameters;
            byte[] encData = keyData.encryptedData.valueBytes;
            keyBytes = decryptPbe(encData, algOid, param);
        }

        PrivateKeyInfo rsaKey = new PrivateKeyInfo();
        rsaKey.parse(keyBytes);

        keyAlgorithmOid = rsaKey.algorithm.oid.value;
        if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
            // For RSA, builds a new structure with only version 0, the algorithm OID and the
            // private key bytes, and encodes it.
            byte[] keyRsaData = CryptoUtil.copy(rsaKey.privateKey.valueBytes);

            rsaKey = new PrivateKeyInfo();
            rsaKey.version.intValue = 0;
            rsaKey.algorithm.oid.value = keyAlgorithmOid;
            rsaKey.privateKey.valueBytes = keyRsaData;
            keyBytes = CryptoUtil.copy(rsaKey.getEncoded());

            return keyBytes;
        }

        // For DSA, the decrypted structure is returned as it is.
        if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
            keyBytes = CryptoUtil.copy(keyBytes);
            return keyBytes;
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

	
    /**
     * Looks only at the first key entry and returns 1 for RSA, 2 for DSA and -1 otherwise.
     * Decryption errors are not caught here.
     */
    @Override
	public int getPrivateKeyType() {
        if (keyEntries.size() > 0) {
            KeyEntry entry = (KeyEntry) keyEntries.get(0);
            byte[] keyBytes = null;

            String algOid = entry.keyInfo.algorithm.oid.value;
            Asn1Object param = entry.keyInfo.algorithm.parameters;
            byte[] encData = entry.keyInfo.encryptedData.valueBytes;
            keyBytes = decryptPbe(encData, algOid, param);

            PrivateKeyInfo rsaKey = new PrivateKeyInfo();
            rsaKey.parse(keyBytes);
            keyAlgorithmOid = rsaKey.algorithm.oid.value;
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
                String algOid = keyEntry.keyInfo.algorithm.oid.value;
                Asn1Object param = keyEntry.keyInfo.algorithm.parameters;
                byte[] encData = keyEntry.keyInfo.encryptedData.valueBytes;
                keyBytes = decryptPbe(encData, algOid, param);
            }

            PrivateKeyInfo rsaKey = new PrivateKeyInfo();
            rsaKey.parse(keyBytes);

            keyAlgorithmOid = rsaKey.algorithm.oid.value;

            if (keyAlgorithmOid.equals("1.2.840.113549.1.1.1")) {
                RsaPrivateKey rsaData = new RsaPrivateKey();
                rsaData.parse(rsaKey.privateKey.valueBytes);

                // Each component is read as an unsigned magnitude, so a leading byte of 0x80 or
                // above does not make it negative.
                BigInteger modulus = new BigInteger(1, rsaData.modulus.valueBytes);
                BigInteger publicExponent = new BigInteger(1, rsaData.publicExponent.valueBytes);
                BigInteger privateExponent = new BigInteger(1, rsaData.privateExponent.valueBytes);
                BigInteger p = new BigInteger(1, rsaData.prime1.valueBytes);
                BigInteger q = new BigInteger(1, rsaData.prime2.valueBytes);
                BigInteger dmp1 = new BigInteger(1, rsaData.exponent1.valueBytes);
                BigInteger dmq1 = new BigInteger(1, rsaData.exponent2.valueBytes);
                BigInteger coeff = new BigInteger(1, rsaData.coefficient.valueBytes);

                RSAPrivateCrtKeySpec ks = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, p, q,
                    dmp1, dmq1, coeff);

                KeyFactory fact = KeyFactory.getInstance("RSA");
                return fact.generatePrivate(ks);
            }

            // For DSA, x comes from the private key and p, q and g come from the algorithm
            // parameters.
            if (keyAlgorithmOid.equals("1.2.840.10040.4.1")) {
                DsaParameters params = new DsaParameters();
                params.parse(rsaKey.algorithm.parameters.getEncoded());

                Asn1BigInteger dsaData = new Asn1BigInteger();
                dsaData.parse(rsaKey.privateKey.valueBytes);
                BigInteger x = new BigInteger(1, dsaData.valueBytes);
                BigInteger p = new BigInteger(1, params.p.valueBytes);
                BigInteger q = new BigInteger(1, params.q.valueBytes);
                BigInteger g = new BigInteger(1, params.g.valueBytes);

                DSAPrivateKeySpec ks = new DSAPrivateKeySpec(x, p, q, g);
                KeyFactory fact = KeyFactory.getInstance("DSA");
                return fact.generatePrivate(ks);
            }

            // Other algorithms give null, and any exception becomes code 289.
            return null;
        } catch (Exception ex) {}

        throw new CoreException(289, "Unable to parse private key");
    }

    /**
     * Each certificate is paired with a key through its local key id.
     */
    @Override
	public void listCertificates(CertificateSink tstore) throws Exception {
        for (int i = 0; i < certificates.size(); i++) {
            X509Cert cert = ((CertEntry) certificates.get(i)).certificate;

            tstore.add(CryptoUtil.toPem(getCertificateBytes(cert),"CERTIFICATE"), getSubject(cert), getIssuer(cert),
                               getSerialNumber(cert), hasPrivateKey(((CertEntry) certificates.get(i)).localKeyId));
        }

    }

    /**
     * Picks the entry the same way getCertificate does and returns null when nothing matches.
     */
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

            if (CryptoUtil.bytesEqual(certThumbprint, getCertificateBytes(entry.certificate))) {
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
     * @param keySize int
     * @param numDaysValid int
     * @param subjectParts DistinguishedName
     * @param san SubjectAltNames
     * @param extensions Vector
     * @param caSubjectPart String
     * @param usageFlags int
     * @param keyUsageFlags String
     */
    @Override
	public void createCertificate(String subjectPart, int keySize, int numDaysValid,
                               DistinguishedName subjectParts, SubjectAltNames
                               san, Vector extensions, String caSubjectPart, int usageFlags,
                               String keyUsageFlags) {
        // In mode 2 the result overwrites the store file, otherwise it replaces storeData. The
        // loaded certificate and key lists are not updated. Any exception becomes code 291.
        try {
          byte[] data = KeyCertUtil.buildPkcs12(subjectPart, keySize, password,
                numDaysValid, subjectParts, san, extensions, usageFlags, keyUsageFlags);
          FileOutputStream fs = null;
          if (storeMode == 2) {
            fs = new FileOutputStream(CryptoUtil.asString(storeData));
            fs.write(data);
            fs.close();
          } else {
            storeData = CryptoUtil.copy(data);
          }

        } catch (Exception ex4) {
          throw new CoreException(291, CoreException.describe(ex4));
        }
    }

}
