package SelriRex;

/**
 * Base of codecs that fix a byte order.
 */
abstract class ByteOrderCodec extends NumberCodec
{
}
