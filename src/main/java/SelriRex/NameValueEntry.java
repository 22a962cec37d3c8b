/*
 * Plain holder of a name, a value and a ValueType; type starts null.
 */
package SelriRex;

class NameValueEntry {

	String name = "";
	String value = "";
	ValueType type = null;

}
