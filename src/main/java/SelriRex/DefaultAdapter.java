/*
 * Adapter subclass that declares no members of its own and only inherits.
 */
package SelriRex;

class DefaultAdapter extends Adapter {

}
