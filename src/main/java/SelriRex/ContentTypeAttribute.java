package SelriRex;

///
/// This class represents the CMS ContentType attribute.
///
class ContentTypeAttribute
    extends Asn1Attribute {
  Asn1ObjectId oid = new Asn1ObjectId();
  Asn1Tagged value = new Asn1Tagged(0xa0);

  public ContentTypeAttribute() {
    // Tag 48 is the DER SEQUENCE tag.
    tag = 48;
  }

  @Override
  public void encode(DerOutput out)
      throws CodecException {
    DerOutput encodedData = new DerOutput();

    oid.encode(encodedData);
    value.encode(encodedData);

    encodedData.wrap(tag);

    out.write(encodedData.toByteArray());
  }

  @Override
  protected int decode(byte[] buffer, int offset) {
    offset = oid.parse(buffer, offset);

    // Returns early on an incomplete object identifier so decoding can resume with more data.
    if (!oid.complete) {
      return offset;
    }

    CodecException ex = null;

    if (oid.id.equals("1.3.6.1.4.1.311.20.2.3")) {
      offset = value.decode(buffer, offset, new AnyValue());

      if (!value.complete) {
        return offset;
      }
    } else {
      ex = new CodecException(0xe0,
          "Unrecognized Content-Type object identifier " +
              oid.id);
    }

    // Any remaining bytes are skipped.
    return skipRemaining(buffer, offset);
  }
}
