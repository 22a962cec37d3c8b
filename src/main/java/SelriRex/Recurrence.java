/*
 * Holds six recurrence strings of a calendar component behind plain getters and setters. Two
 * static helpers work on whole objects: one copies an object and one compares two objects by their
 * joined text.
 */
package SelriRex;

/**
 * The recurrence of a calendar component: RDATE, EXDATE (with the parameters of each), EXRULE,
 * RECURRENCE-ID and RRULE; every value defaults to "".
 */
public class Recurrence {
  private String rDate = "";
  private String exDates = "";
  private String exDateParams = "";
  private String exRule = "";
  private String recurrenceId = "";
  private String rRule = "";

  public String getRDate() {
    return rDate;
  }

  public void setRDate(String value) {
    rDate = value;
  }

  public String getExDates() {
    return exDates;
  }

  public void setExDates(String value) {
    exDates = value;
  }

  public String getExDateParams() {
    return exDateParams;
  }

  public void setExDateParams(String value) {
    exDateParams = value;
  }

  public String getExRule() {
    return exRule;
  }

  public void setExRule(String value) {
    exRule = value;
  }

  public String getRecurrenceId() {
    return recurrenceId;
  }

  public void setRecurrenceId(String value) {
    recurrenceId = value;
  }

  public String getRRule() {
    return rRule;
  }

  public void setRRule(String value) {
    rRule = value;
  }

  /**
   * Joins the six fields in a fixed order with newline separators; only sameRecurrence uses the
   * result.
   */
  private String text() {
    return rDate + "\n" + exDates + "\n" + exDateParams + "\n" + exRule + "\n" + recurrenceId + "\n" + rRule;
  }

  /**
   * Returns null for null. Otherwise the new object refers to the same strings, which is enough
   * because strings are immutable.
   */
  public static Recurrence copyRecurrence(Recurrence r) {
    if (r == null) {
      return null;
    }
    Recurrence copy = new Recurrence();
    copy.rDate = r.rDate;
    copy.exDates = r.exDates;
    copy.exDateParams = r.exDateParams;
    copy.exRule = r.exRule;
    copy.recurrenceId = r.recurrenceId;
    copy.rRule = r.rRule;
    return copy;
  }

  public static boolean sameRecurrence(Recurrence a, Recurrence b) {
    // Two nulls are equal, and null against non-null is unequal. Otherwise the joined texts are
    // compared, so two objects whose only set field is RRULE "FREQ=DAILY" match.
    return a == null || b == null ? a == b : a.text().equals(b.text());
  }
}
