package SelriRex;

/**
 * An optional ASN.1 element: absent until set present, and reset when initialized.
 */
class ResettableTask extends Asn1Object {

	  public ResettableTask() {
	    present = false;
	  }

	  @Override
	  protected void initialize() {
	    reset();
	  }
}
