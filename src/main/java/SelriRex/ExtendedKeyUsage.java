/*
 * Encodes and decodes an ASN.1 SEQUENCE of KeyPurpose identifiers, with encode writing each entry
 * in list order and decode rebuilding the list from the input.
 */
package SelriRex;

import java.util.Vector;

class ExtendedKeyUsage extends Asn1Object {
  Vector usages = new Vector();

  public ExtendedKeyUsage() {
    tag = 48;
  }

  public void addUsage(KeyPurpose objid) {
    usages.add(objid);
  }

  @Override
  public void encode(Asn1Buffer out)
      throws CoreException {
    Asn1Buffer data = new Asn1Buffer();

    for (int i = 0; i < usages.size(); i++) {
      // The package-visible raw Vector can hold other objects added without addUsage, so each
      // entry is type-checked and error 0xde is thrown on a mismatch.
      if (! (usages.get(i) instanceof KeyPurpose)) {
        throw new CoreException(0xde,
                             "Type validation error in ExtKeyUsage.");
      }

      ((KeyPurpose) usages.get(i)).encode(data);
    }

    data.wrap(tag);

    out.append(data.getData(), data.getOffset(), data.getLength(), data.getFlags());
  }

  @Override
  public void decode(Asn1Buffer in)
      throws CoreException {
    Asn1Buffer inData = in.enterSequence();

    readTag(inData);

    // Decoding replaces any earlier list instead of appending to it.
    usages = new Vector();

    while (!inData.atEnd()) {
      KeyPurpose nextOID = new KeyPurpose();

      nextOID.decode(inData);

      usages.add(nextOID);
    }

    inData.exitSequence();
  }
}
