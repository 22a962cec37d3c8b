/*
 * Builds an S/MIME output pipeline by wrapping an input stream in nested layers: a MIME part,
 * optional compression, signing and encryption. The setters store keys, recipients, algorithms and
 * flags in fields that wrapStream reads, so they must be called before it. wrapStream wraps each
 * layer around the one before and rewrites the headers field to describe the outermost layer,
 * which getHeaders then returns. When an enabled signature service is present, each layer is also
 * wrapped in a logging stream. hashAlgorithmId and hashAlgorithmName map between hash names or
 * OIDs and the numeric ids the streams take.
 */
package SelriRex;

import java.io.InputStream;
import java.util.Vector;

class SmimeEncoder extends SmimeBase
{

    SmimeEncoder(Object owner)
    {
        super(owner);
    }

    public void setRecipientCerts(Vector certs)
    {
        recipientCerts = certs;
    }

    public void setSigningKey(KeyCertificate certificate)
    {
        signingKey = certificate;
    }

    public void setSigningCertificate(KeyCertificate certificate)
    {
        signingCertificate = certificate;
    }

    public void setEncryptionAlgorithm(String algorithm)
    {
        // The key size is taken from the normalized upper-case name before it is turned into an
        // OID, e.g. "aescbc192" gives 192 bits. Unknown names give 0.
        encryptionAlgorithm = StringUtils.normalizeName(algorithm.toUpperCase());
        if(encryptionAlgorithm.equals("RC2CBC40"))
            keySize = 40;
        else
        if(encryptionAlgorithm.equals("RC2CBC64"))
            keySize = 64;
        else
        if(encryptionAlgorithm.equals("RC2CBC128"))
            keySize = 128;
        else
        if(encryptionAlgorithm.equals("AESCBC128") || encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.2"))
            keySize = 128;
        else
        if(encryptionAlgorithm.equals("AESCBC192") || encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.22"))
            keySize = 192;
        else
        if(encryptionAlgorithm.equals("AESCBC256") || encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.42"))
            keySize = 256;
        else
            keySize = 0;
        encryptionAlgorithm = AlgorithmOids.toOid(encryptionAlgorithm);
        // A name that matched no case above but maps to the RC2-CBC or AES-128-CBC OID, such as a
        // bare RC2 OID, falls back to 128 bits.
        if((encryptionAlgorithm.equals("1.2.840.113549.3.2") || encryptionAlgorithm.equals("2.16.840.1.101.3.4.1.2")) && keySize == 0)
            keySize = 128;
    }

    public void setDetachedSignature(boolean detached)
    {
        detachedSignature = detached;
    }

    public void setMultipartSigned(boolean multipart)
    {
        multipartSigned = multipart;
    }

    public void setSignAttributes(boolean include)
    {
        signAttributes = include;
    }

    public void setIncludeCertificates(boolean include)
    {
        includeCertificates = include;
    }

    public void setIncludeSignerInfo(boolean include)
    {
        includeSignerInfo = include;
    }

    public void setHashAlgorithm(String algorithm)
    {
        hashAlgorithm = algorithm;
    }

    public String getHeaders()
    {
        return headers;
    }

    public boolean isConfigured()
    {
        // Logging layers are added only when a service exists and reports itself enabled.
        return signatureService != null && signatureService.isEnabled();
    }

    public InputStream wrapStream(InputStream input, boolean encrypt, boolean compress, boolean sign, String contentHeaders, boolean base64, 
            int hashId)
    {
        // Headers restart empty on each call, so the first compression layer and the one-part
        // signed layer never see headers from an earlier call.
        headers = "";
        encrypting = encrypt;
        compressing = compress;
        signing = sign;
        // A zero hashId means "use hashAlgorithm". The field defaults to empty, which makes
        // hashAlgorithmId throw, so signing needs either setHashAlgorithm or a nonzero id.
        if(sign && hashId == 0)
            hashId = hashAlgorithmId(hashAlgorithm);
        InputStream stream = input;
        if(isConfigured())
            stream = new LoggedInputStream(input, signatureService, ".input", contentHeaders);
        // dataStream keeps the innermost part the signing layer wraps. When compression runs
        // first, it is replaced by the compressed part.
        dataStream = new MimePartStream(stream, contentHeaders, hashId);
        stream = dataStream;
        // With base64Output set, compression sits inside the signature. Otherwise the block below
        // compresses the signed output instead.
        if(compress && base64Output)
        {
            // The headers passed here are still the empty string set at the start of this call.
            stream = new CompressingInputStream(stream, headers);
            // Base64 applies here only when this is the outermost layer, i.e. no signing or
            // encryption follows.
            boolean compressedBase64 = base64 && !sign && !encrypt;
            headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
            headers += "Content-Disposition: attachment; filename=smime.p7z\r\n";
            String encoding;
            if(compressedBase64)
                encoding = "base64";
            else
                encoding = "binary";
            headers += "Content-Transfer-Encoding: " + encoding + "\r\n\r\n";
            if(compressedBase64)
                stream = new Base64InputStream(stream);
            if(isConfigured())
                stream = new LoggedInputStream(stream, signatureService, ".compress", headers);
            dataStream = new MimePartStream(stream, headers, hashId);
        }
        if(sign)
        {
            String micAlg = hashAlgorithmName(hashId);
            // Signed output is base64 only when no encryption follows, and no compression follows
            // either unless compression already ran inside the signature.
            boolean signedBase64 = base64 && !encrypt && (!compress || base64Output);
            // Multipart signing is the default. It sends the content plus a signature under a
            // fresh boundary and ignores the base64 flag.
            if(multipartSigned)
            {
                String boundary = createBoundary();
                // The signing layers wrap dataStream rather than stream, so they read the MIME
                // part, or the compressed part when compression ran first.
                stream = new MultipartSignedStream(dataStream, boundary, detachedSignature, signAttributes, includeCertificates, includeSignerInfo, hashId, signingCertificate, signingKey);
                headers = "MIME-Version: 1.0\r\n";
                headers += "Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=" + micAlg + "; boundary=\"" + boundary + "\"\r\n\r\n";
            } else
            {
                stream = new SignedDataStream(dataStream, signAttributes, includeCertificates, includeSignerInfo, hashId, signingCertificate, signingKey);
                headers = "Mime-Version: 1.0\r\n";
                headers += "Content-Type: application/pkcs7-mime; smime-type=signed-data; name=\"smime.p7m\"\r\n";
                if(signedBase64)
                    headers += "Content-Transfer-Encoding: base64\r\n";
                headers += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
                if(signedBase64)
                    stream = new Base64InputStream(stream);
            }
            if(isConfigured())
                stream = new LoggedInputStream(stream, signatureService, ".sign", headers);
        }
        if(compress && !base64Output)
        {
            stream = new CompressingInputStream(stream, headers);
            // When compression wraps a signature, base64 applies only if no encryption follows.
            boolean compressedBase64 = base64 && !encrypt;
            headers = "Content-Type: application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"\r\n";
            headers += "Content-Disposition: attachment; filename=smime.p7z\r\n";
            String encoding;
            if(compressedBase64)
                encoding = "base64";
            else
                encoding = "binary";
            headers += "Content-Transfer-Encoding: " + encoding + "\r\n\r\n";
            if(compressedBase64)
                stream = new Base64InputStream(stream);
            if(isConfigured())
                stream = new LoggedInputStream(stream, signatureService, ".compress", headers);
        }
        if(encrypt)
        {
            // Each recipient certificate is passed to the enveloping stream in its encoded byte
            // form.
            byte recipients[][] = new byte[recipientCerts.size()][];
            for(int j = 0; j < recipientCerts.size(); j++)
                recipients[j] = ((KeyCertificate)recipientCerts.elementAt(j)).getEncoded();

            // The enveloped layer receives the inner layer's headers, e.g. for sign plus encrypt
            // with base64 it wraps the multipart/signed part and its headers. Because this layer
            // is always outermost, base64 follows the flag directly.
            stream = new EnvelopedDataStream(stream, headers, recipients, recipientCerts.size(), encryptionAlgorithm, keySize);
            headers = "Mime-Version: 1.0\r\n";
            headers += "Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=\"smime.p7m\"\r\n";
            if(base64)
                headers += "Content-Transfer-Encoding: base64\r\n";
            headers += "Content-Disposition: attachment; filename=\"smime.p7m\"\r\n\r\n";
            if(base64)
                stream = new Base64InputStream(stream);
            if(isConfigured())
                stream = new LoggedInputStream(stream, signatureService, ".encrypt", headers);
        }
        return stream;
    }

    private static int hashAlgorithmId(String name)
    {
        int id;
        // Names match case-insensitively and OIDs exactly, e.g. "SHA-256" gives 4, but "sha256"
        // without the hyphen throws error 194.
        if(name.toLowerCase().equals("sha1") || name.equals("1.3.14.3.2.26"))
            id = 1;
        else
        if(name.toLowerCase().equals("md5") || name.equals("1.2.840.113549.2.5"))
            id = 2;
        else
        if(name.toLowerCase().equals("sha-256") || name.equals("2.16.840.1.101.3.4.2.1"))
            id = 4;
        else
        if(name.toLowerCase().equals("sha-384") || name.equals("2.16.840.1.101.3.4.2.2"))
            id = 5;
        else
        if(name.toLowerCase().equals("sha-512") || name.equals("2.16.840.1.101.3.4.2.3"))
            id = 6;
        else
        if(name.toLowerCase().equals("sha-224") || name.equals("2.16.840.1.101.3.4.2.4"))
            id = 3;
        else
            throw new CodecException(194, "Unrecognized hash algorithm.");
        return id;
    }

    /**
     * This is the inverse of hashAlgorithmId. An unknown id gives an empty micalg value.
     */
    private static String hashAlgorithmName(int id)
    {
        // Ids other than 1 to 6 fall through and give "", so the micalg parameter would be empty.
        String name = "";
        if(id == 1)
            name = "sha1";
        else
        if(id == 2)
            name = "md5";
        else
        if(id == 4)
            name = "sha-256";
        else
        if(id == 5)
            name = "sha-384";
        else
        if(id == 6)
            name = "sha-512";
        else
        if(id == 3)
            name = "sha-224";
        return name;
    }

    private String createBoundary()
    {
        // The boundary depends only on this object's hashCode, so repeated calls on one encoder
        // produce the same boundary.
        byte seed[] = ByteUtil.intToBytes(hashCode());
        Hasher hasher = new Hasher(null, new Object());
        hasher.setInput(seed);
        try
        {
            hasher.setAlgorithm(1);
            hasher.setEncoding(2);
        }
        catch(CodecException ignored) { }
        byte hash[] = hasher.getHash();
        String s = ByteUtil.toText(ByteUtil.formatBytes(8, hash, 0, hash.length));
        return "boundary" + s;
    }

    private KeyCertificate signingCertificate = null;
    private KeyCertificate signingKey = null;
    private Vector recipientCerts = new Vector();
    /**
     * The part the signing layer reads, set fresh by each wrapStream call.
     */
    private MimePartStream dataStream = null;
    private boolean detachedSignature = false;
    private boolean compressing = false;
    /**
     * Multipart signing is on unless turned off with setMultipartSigned.
     */
    private boolean multipartSigned = true;
    private boolean encrypting = false;
    private boolean signAttributes = true;
    private boolean includeCertificates = true;
    private boolean includeSignerInfo = false;
    private boolean signing = false;
    /**
     * Decides whether compression goes inside the signature (true) or around it (false).
     */
    private boolean base64Output = false;
    private String headers = "";
    private String encryptionAlgorithm = "";
    private int keySize = 0;
    private String hashAlgorithm = "";
    /**
     * Null means no logging layers are added.
     */
    private StreamLogger signatureService = null;
}
