package SelriRex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * DER CompressedData (zlib) of the headers and the stream.
 */
class CompressingInputStream extends ByteArrayInputStream
{
    CompressingInputStream(InputStream in, String headers)
    {
        // The whole compressed result is built in memory before the first read.
        super(CmsStreams.compress(CmsStreams.join(headers, in)));
    }
}
