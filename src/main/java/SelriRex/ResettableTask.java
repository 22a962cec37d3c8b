package SelriRex;

/**
 * A task object that starts disabled and resets on initialize.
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
