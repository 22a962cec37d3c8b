package SelriRex;

/**
 * Decodes and encodes a PKCS#12 PFX: a SEQUENCE (tag 48) of a version integer, the auth safe
 * content info and the optional MAC data.
 */
class PfxData extends Asn1Object {

    public PfxData() {
        tag = 48;
    }

    Asn1Integer versionInfo  = new Asn1Integer();
    Pkcs7ContentInfo authSafe  = new Pkcs7ContentInfo();
    ResettableTask macData  = new ResettableTask();
    private boolean initialized   = false;

    @Override
    protected int decodeContent(byte[] data, int pos) {

        pos = versionInfo.decode(data, pos);
        if (!versionInfo.valid) {
            return pos;
        }

        pos = authSafe.decode(data, pos);

        if (!authSafe.valid) {
            return pos;
        }

        // Whether the MAC data is present is decided once per instance, so a repeated decode
        // reuses the first result.
        if (!initialized) {
            // No bytes after the content info, so the MAC data stays absent.
            if (pos >= data.length) {
                return pos;
            }

            detectEncoding(data, pos);


        }

        if (macData.isPresent()) {
            pos = macData.decode(data, pos);
        }

        pos = endDecode(data, pos);

        return pos;
    }

    // marks the MAC data as present when a SEQUENCE (tag 48) follows
    private void detectEncoding(byte[] data, int pos) {
        if (peekTag(data, pos) == 48) {
            macData.setPresent(true);
        }

        initialized = true;
    }

    @Override
    public void encode(Asn1Buffer data) throws CoreException {
        Asn1Buffer pfx = new Asn1Buffer();
        versionInfo.encode(pfx);
        authSafe.encode(pfx);
        if (macData.isPresent()) {
            macData.encode(pfx);
        }

        // The tag and length are added after the children are written, so the length covers all of
        // them.
        pfx.wrap(tag);
        data.writeBytes(pfx.toByteArray());

    }
}
