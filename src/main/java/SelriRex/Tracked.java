/*
 * A marker interface that declares no members for implementers to provide.
 */
package SelriRex;

interface Tracked { }
