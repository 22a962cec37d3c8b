package SelriRex;

/**
 * Legal sizes in bits: from min to max in steps of skip.
 */
public class KeySizes {
  public final int min;
  public final int max;
  public final int skip;

  /**
   * E.g. 512, 1024, 64 allows 512, 576 and so on up to 1024.
   */
  public KeySizes(int min, int max, int skip) {
    this.min = min;
    this.max = max;
    this.skip = skip;
  }
}
