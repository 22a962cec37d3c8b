package SelriRex;

/**
 * An event of a connection.
 */
class ConnectionEvent {
}
