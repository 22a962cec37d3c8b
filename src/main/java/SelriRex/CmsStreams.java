/*
 * Static helpers that turn byte arrays into encoded CMS structures with Bouncy Castle. readAll and
 * join gather the input in memory. Then sign, envelope or compress sets up a generator, runs it
 * over a CMSProcessableByteArray and returns the encoded result. Any exception inside those three,
 * including runtime ones from bad arguments, is rethrown as SmimeException with code 192 and the
 * described cause.
 */
package SelriRex;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The CMS structures of the S/MIME streams (SignedData, EnvelopedData, CompressedData), made
 * with Bouncy Castle.
 */
class CmsStreams
{
    /**
     * One provider object is shared and handed to each builder directly through setProvider.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /** Hash ids as SmimeEncoder numbers them: 1 SHA-1, 2 MD5, 3 SHA-224, 4 SHA-256, 5 SHA-384, 6 SHA-512. */
    static final String[] HASHES = {"", "SHA1", "MD5", "SHA224", "SHA256", "SHA384", "SHA512"};

    static byte[] readAll(InputStream in)
    {
        try {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new SmimeException(192, "Cannot read the data: " + CoreException.describe(e));
        }
    }

    /** SignedData over data, with the content inside unless detached. */
    static byte[] sign(byte[] data, boolean encapsulate, boolean signAttributes, boolean includeCertificates,
        int hashId, KeyCertificate certificate, KeyCertificate key)
    {
        try {
            X509Certificate cert = KeyCertUtil.parseCertificate(certificate.getEncoded());
            PrivateKey privateKey = key.getPrivateKey();
            // The JCA signature name is the hash name, "with", and the key algorithm, with EC
            // mapped to ECDSA. hashId 4 with an RSA key gives SHA256withRSA, and with an EC key
            // SHA256withECDSA; an id outside 0 to 6 throws and is caught below.
            String algorithm = HASHES[hashId] + "with" + (privateKey.getAlgorithm().equals("EC") ? "ECDSA" : privateKey.getAlgorithm());
            JcaSignerInfoGeneratorBuilder signerInfo = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(BC).build()).setDirectSignature(!signAttributes);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(signerInfo.build(
                new JcaContentSignerBuilder(algorithm).setProvider(BC).build(privateKey), cert));
            if (includeCertificates) {
                // Only the signer's own certificate is added.
                generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            }
            // With encapsulate false, the content is left out of the SignedData, giving a detached
            // signature.
            return generator.generate(new CMSProcessableByteArray(data), encapsulate).getEncoded();
        } catch (Exception e) {
            throw new SmimeException(192, "Cannot sign: " + CoreException.describe(e));
        }
    }

    /** EnvelopedData of data for the recipients; 3DES when no algorithm is given. */
    static byte[] envelope(byte[] data, byte[][] recipients, int count, String algorithmOid, int keySize)
    {
        try {
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            // Only the first count recipient certificates are used; each one is parsed and gets
            // key-transport recipient info.
            for (int i = 0; i < count; i++) {
                generator.addRecipientInfoGenerator(
                    new JceKeyTransRecipientInfoGenerator(KeyCertUtil.parseCertificate(recipients[i])).setProvider(BC));
            }
            ASN1ObjectIdentifier oid = algorithmOid.length() > 0 ? new ASN1ObjectIdentifier(algorithmOid) : CMSAlgorithm.DES_EDE3_CBC;
            // A keySize of zero or less lets the builder pick the key size for the algorithm
            // itself.
            JceCMSContentEncryptorBuilder encryptor = keySize > 0
                ? new JceCMSContentEncryptorBuilder(oid, keySize) : new JceCMSContentEncryptorBuilder(oid);
            return generator.generate(new CMSProcessableByteArray(data), encryptor.setProvider(BC).build()).getEncoded();
        } catch (Exception e) {
            throw new SmimeException(192, "Cannot encrypt: " + CoreException.describe(e));
        }
    }

    /** CompressedData (zlib) of data. */
    static byte[] compress(byte[] data)
    {
        try {
            return new CMSCompressedDataGenerator().generate(new CMSProcessableByteArray(data), new ZlibCompressor()).getEncoded();
        } catch (Exception e) {
            throw new SmimeException(192, "Cannot compress: " + CoreException.describe(e));
        }
    }

    /** The headers' bytes followed by the stream's. */
    static byte[] join(String headers, InputStream in)
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // ISO-8859-1 turns each character below 256 into one byte; any other character becomes
        // '?'.
        out.writeBytes(headers.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        out.writeBytes(readAll(in));
        return out.toByteArray();
    }
}
