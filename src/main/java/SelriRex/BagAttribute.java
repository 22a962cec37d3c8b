package SelriRex;

/**
 * A PKCS#12 bag attribute: its OID and SET OF values.
 */
class BagAttribute extends Asn1Object {
	public ObjectId type = new ObjectId();
	/**
	 * The values inside the SET are decoded untyped, with any tag.
	 */
	public Asn1List values = new Asn1List(0x31);

	BagAttribute() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { type, values };
	}
}
