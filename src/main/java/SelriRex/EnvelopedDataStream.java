package SelriRex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * DER EnvelopedData of the headers and the stream, for the recipients' certificates.
 */
class EnvelopedDataStream extends ByteArrayInputStream
{
    EnvelopedDataStream(InputStream in, String headers, byte[][] recipients, int count, String algorithmOid, int keySize)
    {
        // The headers come before the stream's bytes. The whole envelope is built in memory when
        // this is constructed.
        super(CmsStreams.envelope(CmsStreams.join(headers, in), recipients, count, algorithmOid, keySize));
    }
}
