/*
 * Declares a package-private BaseHandler subclass that adds no members of its own.
 */
package SelriRex;

class DefaultHandler extends BaseHandler {
}
