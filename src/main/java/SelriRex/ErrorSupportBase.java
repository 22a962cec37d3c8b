package SelriRex;

/**
 * Empty base with a no-arg constructor.
 */
abstract class ErrorSupportBase {
}
