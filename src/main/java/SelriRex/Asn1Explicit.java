package SelriRex;

/**
 * A holder of one element, wrapped in its own tag (such as [0] EXPLICIT), or written as it is
 * when the tag is 0.
 */
class Asn1Explicit extends Asn1Object {
	public Asn1Object value = null;

	Asn1Explicit(int tag) {
		super(tag);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { value };
	}

	@Override
	protected int decodeContent(byte[] data, int pos) {
		// A preset value is kept so a typed inner element can be decoded; otherwise any tag is
		// accepted.
		if (value == null) {
			value = new Asn1Object();
		}
		return super.decodeContent(data, pos);
	}

	@Override
	public byte[] encode() {
		// With tag 0 only the inner encoding is written; when not present, nothing is.
		return tag == 0 && present ? value.encode() : super.encode();
	}
}
