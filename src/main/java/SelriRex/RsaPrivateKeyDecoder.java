package SelriRex;

import java.math.BigInteger;

class RsaPrivateKeyDecoder extends RsaKey {
  /**
   * Reads the outer header and first value, then steps past an optional AlgorithmIdentifier and an
   * optional bit-string wrapper before taking modulus and exponent.
   */
  public RsaPrivateKeyDecoder(byte[] x690, String password) {
    Asn1Buffer seq = new Asn1Buffer(x690);
    byte[] octets = null;
    try {
      seq.readHeader(); //header
      octets = seq.readValue();
    } catch (Exception ex) {
      // A decode failure is reported as a wrong password, since a bad password yields unparseable
      // bytes.
      throw new KeyFormatException(280, "Error decoding key: password was incorrect.");
    }
    //look the octets - it could be an AlgorithmIdentifier
    //or the raw RSA parameter sequence?
    if ((seq.getLastTag() & 0x10) == 0x10) {
      //first octet is an AlgorithmIdentifier SEQUENCE
      Asn1Buffer seq1 = new Asn1Buffer(octets);
      //AlgorithmIdentifier
      seq1.readOid(); //Algorithm OID
      //Algorithm params - could be null or an OID
      seq1.readParameters(); //params
      // After skipping the AlgorithmIdentifier, the next value of the outer sequence holds the key
      // data.
      octets = seq.readValue(); //next param octets
    }
    if((seq.getLastTag() & 3) == 3) {
      // The first octet of a bit string is dropped before the inner sequence is parsed; the
      // subarray length is one less than the octets.
      seq = new Asn1Buffer(ByteUtil.subArray(octets, 1, octets.length - 1));
      seq.readHeader();
      octets = seq.readValue();
    }
    if ((seq.getLastTag() & 2) == 2) {
      //it was the RSA parameter sequence
    } else {
      throw new KeyFormatException(280, "Unknown ASN.1 format for RSA key.");
    }
    try {
      modulus = new BigInteger(1, octets);
      // The exponent is the value that follows the modulus in the same sequence.
      exponent = new BigInteger(1, seq.readValue());
    } catch (Exception e) {
      throw new KeyFormatException(280, "Error decoding key: password was incorrect.");
    }
    // The password is applied only after both numbers decoded.
    applyPassword(password);
  }
}
