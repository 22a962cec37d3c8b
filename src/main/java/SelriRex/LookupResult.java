package SelriRex;

/**
 * Whether a record was found on the destination.
 */
class LookupResult {
}
