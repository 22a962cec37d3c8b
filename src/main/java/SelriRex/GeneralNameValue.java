/*
 * Encodes and decodes one GeneralName by the low five bits of its tag: content writes address
 * bytes for 7, OID bytes for 8 and ASCII text otherwise, and decodeContent reads the raw bytes
 * through the parent, then turns them back into name text.
 */
package SelriRex;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * A GeneralName, [id] IMPLICIT: text for email (1), dns (2) and uri (6), an address for ip (7),
 * an OID for rid (8), a DistinguishedName's text for dirname (4).
 */
class GeneralNameValue extends StringValue {
	public String name = null;
	public int nameType = 0;

	@Override
	protected byte[] content() {
		try {
			switch (tag & 0x1F) {
				case 7:
					return InetAddress.getByName(name).getAddress();
				case 8:
					return DerWriter.oidBytes(name);
				default:
					return name.getBytes(StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
			throw new KeyCertException("Bad " + (tag & 0x1F) + " name in SubjectAltNames: " + name);
		}
	}

	@Override
	protected int decodeContent(byte[] data, int pos) {
		int next = super.decodeContent(data, pos);
		nameType = tag & 0x1F;
		try {
			if (nameType == 7) {
				name = InetAddress.getByAddress(bytes).getHostAddress();
			} else if (nameType == 8) {
				name = DerWriter.oidText(bytes);
			} else if (nameType == 4) {
				DistinguishedName dn = new DistinguishedName();
				dn.parse(bytes);
				name = dn.toText();
			} else if ((tag & 0x20) == 0) {
				name = new String(bytes, StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
			// A name that cannot be read is left null and the decode does not fail.
			name = null;
		}
		return next;
	}
}
