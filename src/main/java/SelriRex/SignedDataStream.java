/*
 * Reads all of a MIME part, signs it into DER SignedData through CmsStreams, and serves the
 * resulting bytes as an in-memory input stream.
 */
package SelriRex;

import java.io.ByteArrayInputStream;

/**
 * DER SignedData that holds the MIME part it signs.
 */
class SignedDataStream extends ByteArrayInputStream
{
    SignedDataStream(MimePartStream data, boolean signAttributes, boolean includeCertificates, boolean includeSignerInfo,
        int hashId, KeyCertificate certificate, KeyCertificate key)
    {
        super(CmsStreams.sign(CmsStreams.readAll(data), true, signAttributes, includeCertificates, hashId, certificate, key));
    }
}
