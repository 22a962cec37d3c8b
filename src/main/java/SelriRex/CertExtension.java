package SelriRex;

/**
 * A certificate extension: its OID, the DER of its value and whether it is critical.
 */
class CertExtension {
	private final String oid;
	private final byte[] value;
	private final boolean critical;

	CertExtension(String oid, byte[] value, boolean critical) {
		this.oid = oid;
		// The array is kept and returned without a copy, so a caller's changes show through.
		this.value = value;
		this.critical = critical;
	}

	public String getOid() {
		return oid;
	}

	public byte[] getValue() {
		return value;
	}

	public boolean isCritical() {
		return critical;
	}
}
