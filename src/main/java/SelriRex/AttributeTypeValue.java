package SelriRex;

/**
 * AttributeTypeAndValue: an attribute OID and its string value.
 */
class AttributeTypeValue extends Asn1Object {
	public ObjectId type = new ObjectId();
	public StringValue value = new StringValue();

	/**
	 * Decoding goes type first, then value; a missing value is marked not present.
	 */
	AttributeTypeValue() {
		super(0x30);
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { type, value };
	}
}
