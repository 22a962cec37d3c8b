/*
 * Encodes and decodes an ASN.1 SEQUENCE, tag 48, holding an object identifier followed by a value
 * under explicit tag 0xa0, with encode writing them in that order before wrapping.
 */
package SelriRex;

///
/// This class represents the CMS ContentType attribute.
///
class ContentTypeAttribute
    extends Asn1Object {
  ObjectId oid = new ObjectId();
  Asn1Explicit value = new Asn1Explicit(0xa0);

  public ContentTypeAttribute() {
    tag = 48;
  }

  @Override
  public void encode(Asn1Buffer out)
      throws CodecException {
    Asn1Buffer encodedData = new Asn1Buffer();

    oid.encode(encodedData);
    value.encode(encodedData);

    encodedData.wrap(tag);

    out.writeBytes(encodedData.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] buffer, int offset) {
    offset = oid.decode(buffer, offset);

    // An invalid identifier returns early without throwing, leaving the caller to check valid.
    if (!oid.valid) {
      return offset;
    }

    // Only this one identifier is accepted; any other throws CodecException 0xe0.
    if (oid.value.equals("1.3.6.1.4.1.311.20.2.3")) {
      value.value = new Asn1Object();
      offset = value.decode(buffer, offset);

      if (!value.valid) {
        return offset;
      }
    } else {
      throw new CodecException(0xe0,
          "Unrecognized Content-Type object identifier " +
              oid.value);
    }

    return endDecode(buffer, offset);
  }
}
