/*
 * Models a two-element ASN.1 SEQUENCE: encoding writes both children into a scratch buffer and
 * then wraps it with the tag, while decoding reads them in order and stops at the first invalid
 * one.
 */
package SelriRex;

class AsnSequence extends Asn1Object {
  Asn1Object first = new Asn1Object();
  Asn1Object second = new Asn1Object();

  public AsnSequence() {
    tag = 0x30; //default sequence identifier
  }

  @Override
  public void encode(Asn1Buffer seq) {
    Asn1Buffer content = new Asn1Buffer();
    first.encode(content);
    second.encode(content);
    content.wrap(tag); // write the sequence header
    seq.writeBytes(content.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] x690, int offset) {
    int ix = first.decode(x690, offset);
    if (!first.valid) {
      return ix;
    }
    ix = second.decode(x690, ix);
    if (!second.valid) {
      return ix;
    }
    return endDecode(x690, ix);
  }
}
