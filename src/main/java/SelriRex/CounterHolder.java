/*
 * Holds one static int counter, starting at zero and shared package-wide.
 */
package SelriRex;

public class CounterHolder implements Tracked {
  static int counter = 0;
}
