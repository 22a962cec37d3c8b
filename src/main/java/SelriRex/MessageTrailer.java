package SelriRex;

/**
 * A part of a SoapMessageSerializer, held as an OCTET STRING.
 */
class MessageTrailer extends OctetString {
}
