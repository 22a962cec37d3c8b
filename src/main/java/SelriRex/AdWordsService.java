/*
 * Combines the service contract and capability interfaces into one type, adding no members.
 */
package SelriRex;

public interface AdWordsService extends ServiceContract, ServiceCapabilities
{
}
