package SelriRex;

/**
 * An OCTET STRING value.
 */
class OctetStringValue extends OctetString {
	OctetStringValue() {
	}

	OctetStringValue(byte[] data) {
		// The array is kept, not copied.
		bytes = data;
	}
}
