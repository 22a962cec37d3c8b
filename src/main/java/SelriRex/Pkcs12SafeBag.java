package SelriRex;

/**
 * A PKCS#12 SafeBag; the attribute SET is left out when empty.
 */
class Pkcs12SafeBag extends Asn1Object {
	public ObjectId bagId = new ObjectId();
	public Asn1Explicit bagValue = new Asn1Explicit(0xA0);
	public Asn1List attributes = new Asn1List(0x31) {
		@Override
		protected Asn1Object newItem() {
			return new BagAttribute();
		}
	};

	Pkcs12SafeBag() {
		super(0x30);
	}

	/** The value is read as a CertBag (1.2.840.113549.1.12.10.1.3) or a ShroudedKeyBag (10.1.2). */
	@Override
	protected int decodeContent(byte[] data, int pos) {
		// bagId must be decoded first because it picks the class for bagValue.
		pos = bagId.decode(data, pos);
		// Other bag types are kept as a generic Asn1Object.
		bagValue.value = bagId.value.equals("1.2.840.113549.1.12.10.1.3") ? new CertBag()
				: bagId.value.equals("1.2.840.113549.1.12.10.1.2") ? new ShroudedKeyBag() : new Asn1Object();
		pos = bagValue.decode(data, pos);
		return attributes.decode(data, pos);
	}

	@Override
	protected Asn1Object[] parts() {
		// Recomputed on every encode, so the SET is written only when it holds items.
		attributes.present = attributes.size() > 0;
		return new Asn1Object[] { bagId, bagValue, attributes };
	}
}
