package SelriRex;

/**
 * A relative distinguished name: a SET OF AttributeTypeAndValue.
 */
class RdnSet extends Asn1List {
	RdnSet() {
		// 0x31 is the DER SET tag, and each element decodes as an AttributeTypeValue.
		super(0x31);
	}

	@Override
	protected Asn1Object newItem() {
		return new AttributeTypeValue();
	}
}
