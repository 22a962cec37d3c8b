package SelriRex;

/**
 * One record of a PacketHeader.
 */
class HeaderRecord {
}
