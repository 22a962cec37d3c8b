package SelriRex;

/**
 * A string element whose tag gives its type (19 PrintableString, 22 IA5String, 30 BMPString...).
 */
class StringValue extends Asn1Object {
}
