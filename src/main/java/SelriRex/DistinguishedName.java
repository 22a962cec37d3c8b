package SelriRex;

/**
 * An X.500 Name: a SEQUENCE OF relative distinguished names.
 */
class DistinguishedName extends Asn1List {
	DistinguishedName() {
		super(0x30);
	}

	/**
	 * The name as "CN=..., O=...": relative names in encoding order, short names from
	 * KeyCertUtil.oidName (other types by OID), values with a comma in quotes.
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		for (Asn1Object rdn : items) {
			// A multi-valued RDN gives several pairs, joined by ", " like the rest.
			for (Asn1Object item : ((RdnSet) rdn).items) {
				AttributeTypeValue atv = (AttributeTypeValue) item;
				String key = KeyCertUtil.oidName(atv.type.value);
				// Tag 30 (BMPString) is read as UTF-16BE; every other string type as UTF-8.
				String value = new String(atv.value.bytes, atv.value.tag == 30
						? java.nio.charset.StandardCharsets.UTF_16BE : java.nio.charset.StandardCharsets.UTF_8);
				sb.append(sb.length() > 0 ? ", " : "").append(key != null ? key : atv.type.value).append('=')
						.append(value.indexOf(',') >= 0 ? "\"" + value + "\"" : value);
			}
		}
		return sb.toString();
	}

	@Override
	protected Asn1Object newItem() {
		return new RdnSet();
	}
}
