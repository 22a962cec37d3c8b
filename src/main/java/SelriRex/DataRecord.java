package SelriRex;

/**
 * One replicated row.
 */
class DataRecord {
}
