/*
 * Contract for something offering option strings and an enabled flag.
 */
package SelriRex;

public interface Selectable {
	
	String[] getOptions();
	boolean isEnabled();

}
