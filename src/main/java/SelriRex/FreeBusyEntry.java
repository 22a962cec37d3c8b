package SelriRex;

/**
 * A FREEBUSY period of a free/busy reply, with its FBTYPE ("" when the server gives none).
 */
public class FreeBusyEntry {
  /**
   * Both fields are kept as given.
   */
  private final String type;
  private final String period;

  public FreeBusyEntry(String type, String period) {
    this.type = type;
    this.period = period;
  }

  public String getType() {
    return type;
  }

  public String getPeriod() {
    return period;
  }

  /**
   * Casts first, so an object of another type throws ClassCastException; null gives null.
   */
  public static FreeBusyEntry copyEntry(Object entry) {
    FreeBusyEntry e = (FreeBusyEntry) entry;
    return e == null ? null : new FreeBusyEntry(e.type, e.period);
  }

  /**
   * Two nulls are the same; null and an entry are not. Otherwise type and period must match
   * exactly.
   */
  public static boolean sameEntry(Object a, Object b) {
    FreeBusyEntry x = (FreeBusyEntry) a, y = (FreeBusyEntry) b;
    return x == null || y == null ? x == y : x.type.equals(y.type) && x.period.equals(y.period);
  }
}
