package SelriRex;

/**
 * Kind of a NameValueEntry value.
 */
enum ValueType {
}
