/*
 * Builds a whole multipart/signed body in memory. The MIME part is read fully and signed with the
 * chosen hash and certificates. It is then set between the boundaries, with the base64 signature
 * as the second part, and the stream serves the resulting bytes.
 */
package SelriRex;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/signed body: the MIME part, then its detached signature as an
 * application/pkcs7-signature part in base64. A multipart/signed signature is always detached.
 */
class MultipartSignedStream extends ByteArrayInputStream
{
    MultipartSignedStream(MimePartStream data, String boundary, boolean detached, boolean signAttributes,
        boolean includeCertificates, boolean includeSignerInfo, int hashId, KeyCertificate certificate, KeyCertificate key)
    {
        super(build(CmsStreams.readAll(data), boundary, signAttributes, includeCertificates, hashId, certificate, key));
    }

    private static byte[] build(byte[] part, String boundary, boolean signAttributes, boolean includeCertificates,
        int hashId, KeyCertificate certificate, KeyCertificate key)
    {
        byte[] signature = CmsStreams.sign(part, false, signAttributes, includeCertificates, hashId, certificate, key);
        // The MIME encoder splits the base64 into lines of 76 characters joined by CRLF.
        String text = "This is an S/MIME signed message\r\n\r\n--" + boundary + "\r\n"
            + new String(part, StandardCharsets.ISO_8859_1) + "\r\n--" + boundary + "\r\n"
            + "Content-Type: application/pkcs7-signature; name=\"smime.p7s\"\r\n"
            + "Content-Transfer-Encoding: base64\r\n"
            + "Content-Disposition: attachment; filename=\"smime.p7s\"\r\n\r\n"
            + java.util.Base64.getMimeEncoder().encodeToString(signature) + "\r\n\r\n--" + boundary + "--\r\n";
        // ISO-8859-1 maps each char back to one byte, so the part's bytes, turned to text the same
        // way, come out unchanged.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
