package SelriRex;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * A date and time held in a GregorianCalendar with 1-based months in its API.
 */
class DateValue {

  // Internal calendar instance.
  private GregorianCalendar calendar = null;

  // DateTime format
  public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

  // Date format.
  public static final String DATE_FORMAT = "yyyy-MM-dd";

  // DateTime pattern used within this class.
  private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /*
   * Initializes the current date.
   */
  public DateValue() {
    super();
    this.calendar = new GregorianCalendar();
  }

  /*
   * Initializes new date with the given values.
   */
  public DateValue(int year, int month, int day) {
    super();
    // The calendar counts months from 0, so 1 to 12 is shifted down.
    calendar = new GregorianCalendar(year, month - 1, day);
  }

  /*
   * Initializes new Date with the given values.
   */
  public DateValue(int year, int month, int day, int hour, int min, int sec) {
    super();
    calendar = new GregorianCalendar(year, month - 1, day, hour, min, sec);
  }

  public static DateValue parse(String s) throws ReplicationException {
    throw new ReplicationException("parse", "TODO: Doesn't implementation in Java version.");
  }

  /*
   * Parses the given string as a DateTime value.
   */
  public static DateValue parse(String s, String format) throws Exception {
    if (format == null || format.length() <= 0) {
      throw new Exception("Error parsing Date value with no format.");
    }

    SimpleDateFormat fmtObj = null;
    try {
      fmtObj = new SimpleDateFormat(format);
      fmtObj.setLenient(false); // strict validation
      java.util.Date date = fmtObj.parse(s);

      // Construct DateTime object.
      return new DateValue(date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date
          .getHours(), date.getMinutes(), date.getSeconds());
    } catch (Exception e) {
      throw new Exception("Error parsing Date value [" + s + "].");
    }
  }

  /*
   * Static method for getting current datetime.
   */
  public static DateValue now() {
    return new DateValue();
  }

  /*
   * Formats date and time as a string.
   */
  public String formatDateTime() {
    return this.format(DATETIME_FORMAT);
  }

  /*
   * Formats date as a string.
   */
  public String formatDate() {
    return this.format(DATE_FORMAT);
  }

  /*
   * Returns year value.
   */
  public int getYear() {
    return this.calendar.get(GregorianCalendar.YEAR);
  }

  /*
   * Returns month value.
   */
  public int getMonth() {
    // Adds 1 to match the 1-based month used by the constructors.
    return this.calendar.get(GregorianCalendar.MONTH) + 1;
  }

  /*
   * Returns day value.
   */
  public int getDay() {
    return this.calendar.get(GregorianCalendar.DATE);
  }

  /*
   * Returns hour value.
   */
  public int getHours() {
    return this.calendar.get(GregorianCalendar.HOUR_OF_DAY);
  }

  /*
   * Returns minute value.
   */
  public int getMinutes() {
    return this.calendar.get(GregorianCalendar.MINUTE);
  }

  /*
   * Returns seconds value.
   */
  public int getSeconds() {
    return this.calendar.get(GregorianCalendar.SECOND);
  }

  /*
   * Returns milliseconds value.
   */
  public int getMilliseconds() {
    return this.calendar.get(GregorianCalendar.MILLISECOND);
  }

  /*
   * Formats date/time as a string.
   */
  public String format(String format) {

    // Default date time format
    if (format == null || format.length() <= 0) {
      format = DATETIME_PATTERN;
    }

    // The default time zone is used.
    SimpleDateFormat sdf = new SimpleDateFormat(format);

    return sdf.format(this.calendar.getTime());
  }

}
