/*
 * Declares an AdWords connection type that adds no members beyond ConnectionBase.
 */
package SelriRex;

public interface AdWordsConnection extends ConnectionBase {
	
}
