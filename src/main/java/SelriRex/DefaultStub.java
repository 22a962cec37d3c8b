/*
 * Concrete subclass of AbstractStub adding no members of its own.
 */
package SelriRex;

class DefaultStub extends AbstractStub {}
