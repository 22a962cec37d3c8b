/*
 * Models an X.509 Extension SEQUENCE of identifier, critical flag and value.
 */
package SelriRex;

/**
 * A certificate Extension.
 */
class ExtensionValue extends Asn1Object {
	public ObjectId extnId = new ObjectId();
	public Asn1Object critical = new Asn1Object(0x01);
	public OctetString extnValue = new OctetString();

	ExtensionValue() {
		super(0x30);
		// Starts as not present, so the BOOLEAN is left out unless something sets it.
		critical.present = false;
	}

	@Override
	protected Asn1Object[] parts() {
		return new Asn1Object[] { extnId, critical, extnValue };
	}
}
