/*
 * An ASN.1 element with tag 4 (OCTET STRING) whose encoding writes its raw bytes as a single
 * element.
 */
package SelriRex;

class ByteArrayRecord extends Asn1Object {

	  public ByteArrayRecord() {
	    tag = 4;
	  }
	  
	  public ByteArrayRecord(byte[] data) {
	    tag = 4;
	    bytes = data;
	  }
	
	  @Override
	  public void encode(Asn1Buffer dos) throws CodecException {
	    dos.writeElement(bytes, tag);
	  }
}
