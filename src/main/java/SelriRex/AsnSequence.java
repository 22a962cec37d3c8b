package SelriRex;

class AsnSequence extends Asn1Structure {
  Asn1Field first = new Asn1Field();
  Asn1Field second = new Asn1Field();

  public AsnSequence() {
    tag = 0x30; //default sequence identifier
  }

  @Override
  public void encode(Asn1Buffer seq) {
    Asn1Buffer content = new Asn1Buffer();
    first.encode(content);
    second.encode(content);
    // The header is written after the fields so its length covers their encoded size.
    content.writeHeader(tag); // write the sequence header
    seq.writeBytes(content.toByteArray());
  }

  /**
   * Returns where parsing stopped; if a field is incomplete it returns early so parsing can resume
   * when more data arrives.
   */
  @Override
  protected int parseContent(byte[] x690, int offset) {
    int ix = first.parse(x690, offset);
    if (!first.complete) {
      return ix;
    }
    ix = second.parse(x690, ix);
    if (!second.complete) {
      return ix;
    }
    return finishParse(x690, ix);
  }
}
