/*
 * Wraps a GregorianCalendar as a mutable date-time value and offers parsing, formatting,
 * arithmetic and conversion between epoch milliseconds, 1/10000-ms ticks and the java.sql types.
 * Parsing by pattern list tries each pattern in turn and falls back to parseValue. parseValue
 * tries a cached pattern, then a default formatter, numeric ticks, a fixed pattern table and the
 * locale formats, in that order. Each pattern that parses is stored in a static table keyed by
 * input length, so later strings of that length try it first. Formatting maps single-letter codes
 * to lazily built shared locale formats and converts other patterns through convertPattern, whose
 * results are cached statically. Each instance reuses its own strict and default formatters and
 * changes their zone and pattern on every call.
 */
package SelriRex;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DateTime is utility class. Support methods for many Date formats.
 */

public class DateTime {

    /**
     * The single piece of instance state: every getter, adder, comparison and format call reads or
     * changes this calendar's instant and zone, and setDate replaces it.
     */
    private GregorianCalendar calendar = null;
    /**
     * Interval codes accepted by diff; any other value makes diff throw.
     */
    public static final int DAYS = 0;
    public static final int HOURS = 1;
    public static final int MINUTES = 2;
    public static final int SECONDS = 3;
    public static final int MILLISECONDS = 4;
    /**
     * Default pattern for format and toString when no pattern is given. Because it ends in "zzz",
     * convertPattern turns it into "...ss ZZZ", which prints a numeric offset such as +0800.
     */
    private static String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss zzz";
    /**
     * Slot indices into standardFormats; initStandardFormats fills slots 0 to 23 and format reads
     * the ones it needs.
     */
    private static final int SHORT_DATE_SHORT_TIME = 0;
    private static final int SHORT_DATE_MEDIUM_TIME = 1;
    private static final int SHORT_DATE_LONG_TIME = 2;
    private static final int SHORT_DATE_FULL_TIME = 3;
    private static final int MEDIUM_DATE_SHORT_TIME = 4;
    private static final int MEDIUM_DATE_MEDIUM_TIME = 5;
    private static final int MEDIUM_DATE_LONG_TIME = 6;
    private static final int MEDIUM_DATE_FULL_TIME = 7;
    private static final int LONG_DATE_SHORT_TIME = 8;
    private static final int LONG_DATE_MEDIUM_TIME = 9;
    private static final int LONG_DATE_LONG_TIME = 10;
    private static final int LONG_DATE_FULL_TIME = 11;
    private static final int FULL_DATE_SHORT_TIME = 12;
    private static final int FULL_DATE_MEDIUM_TIME = 13;
    private static final int FULL_DATE_LONG_TIME = 14;
    private static final int FULL_DATE_FULL_TIME = 15;
    private static final int SHORT_DATE = 16;
    private static final int MEDIUM_DATE = 17;
    private static final int LONG_DATE = 18;
    private static final int FULL_DATE = 19;
    private static final int SHORT_TIME = 20;
    private static final int MEDIUM_TIME = 21;
    private static final int LONG_TIME = 22;
    private static final int FULL_TIME = 23;
    /**
     * Besides being an empty string, this interned literal is the lock object for
     * initStandardFormats.
     */
    private static final String EMPTY = "";
    /**
     * Built once by initStandardFormats and shared by all instances and threads; format clones an
     * entry before changing its zone.
     */
    private static volatile DateFormat[] standardFormats = null;
    private static TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
    /**
     * Maps a source pattern to its convertPattern result so the token replacement runs once per
     * distinct pattern.
     */
    private static Hashtable patternCache = new Hashtable();
    /**
     * Lazily created non-lenient formatter owned by this instance; strictFormat re-points it to
     * each new pattern, so calls on one instance share its pattern and zone.
     */
    private SimpleDateFormat strictFormatCache = null;
    /**
     * Lazily created locale default date-time formatter used as parseValue's second attempt.
     */
    private SimpleDateFormat defaultFormatCache = null;
    /**
     * Tried in order by parseValue. DateFormat.parse(String) reads from the start and need not
     * consume the whole text, so the longer, more specific patterns come before their shorter
     * prefixes; the first one that parses wins and is cached by input length.
     */
    protected final static String[] parsePatterns = {
            "EEE, dd MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SSS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.SS ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss.S ZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZZ",
            "EEE, dd MMM yy HH:mm:ss.SSS ZZ",
            "EEE, dd MMM yy HH:mm:ss.SS ZZZZ",
            "EEE, dd MMM yy HH:mm:ss.S ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZZ",
            "EEE, d MMM yyyy HH:mm:ss.SSS ZZ",
            "EEE, d MMM yyyy HH:mm:ss.SS ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss.S ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZZ",
            "EEE, d MMM yyyy HH:mm:ss ZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZZ",
            "EEE, d MMM yy HH:mm:ss.SSS ZZ",
            "EEE, d MMM yy HH:mm:ss.SS ZZZZ",
            "EEE, d MMM yy HH:mm:ss.S ZZZZ",
            "EEE, d MMM yy HH:mm:ss ZZZZ",
            "EEE, d MMM yy HH:mm:ss ZZZ",
            "EEE, d MMM yy HH:mm:ss ZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZZ",
            "EEE dd MMM yyyy HH:mm:ss ZZ",
            "EEE dd MMM yyyy HH:mm:ss Z",
            "EEE dd MMM yyyy HH:mm:ss",
            "EEE, dd MMM yy HH:mm ZZZZ",
            "EEE, dd MMM yy HH:mm ZZZ",
            "EEE, dd MMM yy HH:mm ZZ",
            "EEE, dd MMM yy HH:mm Z",
            "EEE, dd MMM yy HH:mm:ss ZZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss Z",
            "EEE, dd MMM yyyy HH:mm:ss ZZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZZ",
            "EEE, dd MMM yyyy HH:mm:ss ZZ",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE, dd MMM yy HH:mm:ss ZZZ",
            "EEE, dd MMM yy HH:mm:ss ZZ",
            "EEE, dd MMM yy HH:mm:ss Z",
            "EEE, dd MMM yy HH:mm:ss",
            "EEE, MMM dd yy HH:mm:ss ZZZ",
            "EEE, MMM dd yy HH:mm:ss ZZ",
            "EEE, MMM dd yy HH:mm:ss Z",
            "EEE, MMM dd yy HH:mm:ss",
            "dd MMM yyyy HH:mm:ss ZZZZ",
            "dd MMM yyyy HH:mm:ss ZZZ",
            "dd MMM yyyy HH:mm:ss ZZ",
            "dd MMM yyyy HH:mm:ss Z",
            "dd MMM yyyy HH:mm ZZZZ",
            "dd MMM yyyy HH:mm ZZZ",
            "dd MMM yyyy HH:mm ZZ",
            "dd MMM yyyy HH:mm Z",
            "dd MMM yy HH:mm:ss ZZZ",
            "dd MMM yy HH:mm:ss ZZ",
            "dd MMM yy HH:mm:ss Z",
            "dd MMM yy HH:mm ZZZZ",
            "dd MMM yy HH:mm ZZZ",
            "dd MMM yy HH:mm ZZ",
            "dd MMM yy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ss ZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss ZZZ",
            "yyyy-MM-dd'T'HH:mm:ss ZZ",
            "yyyy-MM-dd'T'HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssZZZZ",
            "yyyy-MM-dd'T'HH:mm:ssZZZ",
            "yyyy-MM-dd'T'HH:mm:ssZZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HHmmss.SSSZZZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZZ",
            "yyyy-MM-dd'T'HHmmss.SSSZ",
            "yyyy-MM-dd'T'HHmmss.SSS",
            "yyyy-MM-dd'T'HH:mmZZZZ",
            "yyyy-MM-dd'T'HH:mmZZZ",
            "yyyy-MM-dd'T'HH:mmZZ",
            "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm'Z'",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd hh:mm:ss a",
            "MM/dd/yy HH:mm:ss a",
            "MM/dd/yy HH:mm:ss",
            "MM/dd/yy",
            "MM/dd/yyyy hh:mm:ss a",
            "MM/dd/yyyy HH:mm:ss a",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy",
            "MMM dd, yyyy",
            "MMM dd HH:mm",
            "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss ZZZ",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd",
            "MM-dd-yy HH:mm:ss a",
            "MM-dd-yy HH:mm:ss",
            "MM-dd-yy",
            "MM-dd-yyyy hh:mm:ss a",
            "MM-dd-yyyy HH:mm:ss a",
            "MM-dd-yyyy HH:mm:ss",
            "MM-dd-yyyy",
            "EEE MMM d HH:mm:ss ZZZ yyyy"};

    /**
     * Shared across threads: maps an input length, autoboxed to Integer, to the last pattern
     * cachePattern stored for it. parseValue consults it before anything else.
     */
    protected static Hashtable patternByLength = new Hashtable();
    /**
     * Holds one Calendar per thread for toMillis, so the static SQL conversions need no locking.
     */
    private static final ThreadLocal calendarHolder = new ThreadLocal();

    public DateTime() {
        calendar = new GregorianCalendar();
    }

    /**
     * Takes ticks where 0 ticks is the tick origin; for example 621355968000000000 ticks / 10000 =
     * 62135596800000, minus the same constant, gives 0 ms, the Unix epoch.
     */
    public DateTime(long value) {
        this(value, false);
    }

    /**
     * With fileTime the value goes through ticksToFileTime instead: 116444736000000000 / 10000 =
     * 11644473600000, minus 11644473600000, gives 0 ms.
     */
    public DateTime(long value, boolean fileTime) {
        calendar = new GregorianCalendar();
        if (fileTime)
            calendar.setTimeInMillis(ticksToFileTime(value));
        else
            calendar.setTimeInMillis(ticksToMillis(value));
    }

    /**
     * Adjusting moves the instant back by the default zone's raw offset, and also by its DST
     * savings when the shifted instant falls in daylight time. With a UTC+1 zone outside DST,
     * 12:00 UTC becomes 11:00 UTC. Without adjusting, the calendar is switched to GMT and the
     * instant is left as is.
     */
    public DateTime(long value, boolean fileTime, boolean adjustForTimeZone) {
        this(value, fileTime);
        if (adjustForTimeZone) {
            calendar.setTimeZone(TimeZone.getDefault());
            addMilliseconds(-1 * TimeZone.getDefault().getRawOffset());
            if (calendar.getTimeZone().inDaylightTime(calendar.getTime()))
                addMilliseconds(-1 * TimeZone.getDefault().getDSTSavings());
        } else {
            calendar.setTimeZone(GMT_ZONE);
        }
    }

    public DateTime(Date date) {
        calendar = new GregorianCalendar();
        calendar.setTime(date);
    }

    /**
     * Months are 1-based here and converted to Calendar's 0-based month, so (2011, 3, 6) is March
     * 6, 2011; fields are read in the default zone.
     */
    public DateTime(int year, int month, int dayOfMonth) {
        calendar = new GregorianCalendar(year, month - 1, dayOfMonth);
    }

    public DateTime(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second) {
        calendar = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
    }

    public DateTime(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, int millisecond) {
        calendar = new GregorianCalendar(year, month - 1, dayOfMonth, hourOfDay, minute, second);
        // The six-field GregorianCalendar constructor has no millisecond argument, so it is set
        // separately.
        calendar.set(Calendar.MILLISECOND, millisecond);
    }

    /**
     * Turns era-based years into a signed year: 1 BC gives 0, 2 BC gives -1, and AD years are
     * unchanged. setCalendarFields applies the inverse mapping.
     */
    private static int yearOf(Calendar c) {
        int y = c.get(Calendar.YEAR);
        if (c.get(Calendar.ERA) == GregorianCalendar.BC)
            y = 1 - y;
        return y;
    }

    /**
     * The cached Calendar comes from Calendar.getInstance, so it uses the default zone of the
     * first call on that thread.
     */
    private static Calendar threadCalendar() {
        Calendar calendar = (Calendar) calendarHolder.get();
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendarHolder.set(calendar);
        }
        return calendar;
    }

    private static void setCalendarFields(Calendar c, int year, int month, int day,
                                          int hour, int minute, int second, int msec) {
        // Year 0 and below go to the BC era: year 0 becomes 1 BC and year -1 becomes 2 BC,
        // matching yearOf.
        if (year <= 0) {
            c.set(Calendar.ERA, GregorianCalendar.BC);
            c.set(Calendar.YEAR, 1 - year);
        } else {
            c.set(Calendar.ERA, GregorianCalendar.AD);
            c.set(Calendar.YEAR, year);
        }
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, msec);
    }

    private static long toMillis(int year, int month, int day,
                                 int hour, int minute, int second, int msec) {
        Calendar cal = threadCalendar();
        // Clearing first stops fields left over from an earlier call on this thread from affecting
        // the result.
        cal.clear();
        setCalendarFields(cal, year, month, day, hour, minute, second, msec);
        return cal.getTime().getTime();
    }

    /**
     * Reads the calendar date of d in tz's zone and rebuilds local midnight of that date in the
     * default zone. With tz in GMT and d at 23:30 GMT on Jan 4, the result is 00:00 on Jan 4 in
     * the default zone, whatever that zone's date was.
     */
    public static java.sql.Date toSqlDate(Date d, Calendar tz) {
        Calendar cal = (Calendar) tz.clone();
        cal.setTimeInMillis(d.getTime());

        long millis = toMillis(yearOf(cal),
                (cal.get(Calendar.MONTH) + 1),
                cal.get(Calendar.DAY_OF_MONTH),
                0, 0, 0, 0);
        return new java.sql.Date(millis);
    }

    /**
     * Same field-by-field move as toSqlDate but keeps the time of day. The nanos are copied across
     * afterwards because the rebuilt millis hold only milliseconds.
     */
    public static Timestamp toSqlTimestamp(Timestamp ts, Calendar tz) {
        Calendar cal = (Calendar) tz.clone();
        cal.setTimeInMillis(ts.getTime());

        long millis = toMillis(yearOf(cal),
                (cal.get(Calendar.MONTH) + 1),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND),
                cal.get(Calendar.MILLISECOND));
        Timestamp t = new Timestamp(millis);
        t.setNanos(ts.getNanos());

        return t;
    }


    /**
     * A trailing "Z" selects GMT parsing; for example "2012-06-09T10:42:45Z" is read as 10:42:45
     * GMT.
     */
    public static DateTime parse(String date)
            throws ReplicationException {
        if (date.endsWith("Z"))
            return parseDate(date, true);
        else
            return parseDate(date, false);
    }

    /**
     * The normalize flag is accepted but not used.
     */
    public static DateTime parseFlagged(String date, boolean useGmt, boolean normalize)
            throws ReplicationException {
        return parseDate(date, useGmt);
    }

    public static DateTime parseDate(String date, boolean useGmt)
            throws ReplicationException {
        // Each call gets a fresh instance, so its strict and default formatters are not shared
        // with other callers.
        return new DateTime().parseValue(date, useGmt);
    }

    public static DateTime parseWithPatterns(String date, String patterns) throws ReplicationException {
        return parseWithPatterns(date, patterns, false);
    }

    public static DateTime parseWithPatterns(String date, String patterns, boolean useGmt)
            throws ReplicationException {
        return parseWithPatterns(date, patterns, useGmt, true);
    }

    public static DateTime parseWithPatterns(String date, String patterns, boolean useGmt, boolean convert)
            throws ReplicationException {
        return parseWithPatterns(date, patterns, useGmt, convert, true);
    }

    public static DateTime parseWithPatterns(String date, String patterns, boolean useGmt, boolean convert, boolean requireMatch)
            throws ReplicationException {
        DateTime result = null;
        if (StringUtils.isNullOrEmpty(patterns) == false) {
            String[] patternList = StringUtils.split(patterns, true, ';');
            for (int i = 0; i < patternList.length; i++) {
                try {
                    String pattern = patternList[i];
                    // Normalizing inside the loop is harmless on later passes: a value already
                    // reduced to "+0700" matches none of normalizeOffset's cases.
                    date = normalizeOffset(date);
                    if (patterns.equals("UNIX")) {
                        double millis = StringUtils.toDouble(date, 0.5);
                        if (millis != 0.5)
                            result = DateTime.fromUnixMillis((long) millis);
                        else
                            continue;
                    } else {
                        if (convert) pattern = convertPattern(pattern);
                        SimpleDateFormat format = new SimpleDateFormat(pattern);
                        format.setLenient(false);
                        if (useGmt) format.setTimeZone(GMT_ZONE);
                        result = new DateTime(format.parse(date));
                        // Only a successful parse reaches here, so the length cache stores
                        // patterns that actually fit this input.
                        cachePattern(date.length(), pattern);
                    }
                    break;
                } catch (Exception err) {
                    // A failure on the last entry throws only when requireMatch is set; otherwise
                    // result stays null and the full heuristic parse in parseDate gets the string.
                    if (i + 1 == patternList.length && requireMatch)
                        throw new DateValueException("Error parsing Date value [" + date + "].");
                }
            }
        }

        if (result == null)
            return parseDate(date, useGmt);

        return result;
    }

    public DateTime parseValue(String date)
            throws ReplicationException {
        return parseValue(date, false);
    }

    public DateTime parseValue(String date, boolean useGmt, boolean normalize)
            throws ReplicationException {
        return parseValue(date, useGmt);
    }

    public DateTime parseValue(String date, boolean useGmt)
            throws ReplicationException {
        // Null and empty are rejected before date.length() is used as the cache key.
        if (StringUtils.isNullOrEmpty(date))
            throw new DateValueException("Date value is null or empty");

        DateTime result = null;

        // First try the pattern last cached for inputs of this length. For example, once
        // "yyyy-MM-dd" has parsed a 10-character string, other 10-character inputs try it first.
        String pattern = (String) patternByLength.get(date.length());
        if (StringUtils.isNullOrEmpty(pattern) == false) {
            try {
                // converted is false because cached patterns are already in SimpleDateFormat form.
                return parseWithPattern(date, pattern, useGmt, false);
            } catch (Exception err) {
            }
        }

        // Try to parse with defaults
        try {
            DateFormat format = defaultFormat();
            // The cached default formatter keeps its zone between calls, so a GMT zone left by an
            // earlier call is reset when useGmt is off.
            if (useGmt) format.setTimeZone(GMT_ZONE);
            else if (format.getTimeZone().equals(GMT_ZONE)) format.setTimeZone(TimeZone.getDefault());
            // A success here does not return. The steps below still run and return their own
            // result if one of them parses; this result is returned only when all of them fail.
            result = new DateTime(format.parse(date));
            pattern = ((SimpleDateFormat) format).toPattern();
            cachePattern(date.length(), pattern);
        } catch (Exception err) {
        }

        try {
            // Digit-only strings are read as ticks through the fileTime conversion. toLong's -1
            // fallback and any non-positive value skip this step.
            if (StringUtils.isNumeric(date)) {
                long ticks = StringUtils.toLong(date, -1L);
                if (ticks > 0)
                    return new DateTime(ticks, true);
            }
        } catch (Exception err) {
        }

        // Try to parse with patterns
        for (int i = 0; i < parsePatterns.length; i++) {
            try {
                return parseWithPattern(date, parsePatterns[i], useGmt, false);
            } catch (Exception err) {
            }
        }

        // Try to parse with locale formats
        for (int i = 3; i >= 0; i--)
            for (int j = 3; j >= 0; j--) {
                try {
                    DateFormat format = DateFormat.getDateTimeInstance(i, j);
                    if (useGmt) format.setTimeZone(GMT_ZONE);
                    result = new DateTime(format.parse(date));
                    // The cast gives access to toPattern so the matching locale pattern can be
                    // cached by length.
                    cachePattern(date.length(), ((SimpleDateFormat) format).toPattern());
                    return result;
                } catch (ParseException err) {
                }
            }

        // Try to parse with locale date formats
        for (int i = 3; i >= 0; i--) {
            try {
                DateFormat format = DateFormat.getDateInstance(i);
                if (useGmt) format.setTimeZone(GMT_ZONE);
                result = new DateTime(format.parse(date));
                cachePattern(date.length(), ((SimpleDateFormat) format).toPattern());
                return result;
            } catch (ParseException err) {
            }
        }

        // Try to parse with locale time formats
        for (int i = 3; i >= 0; i--) {
            try {
                DateFormat format = DateFormat.getTimeInstance(i);
                if (useGmt) format.setTimeZone(GMT_ZONE);
                result = new DateTime(format.parse(date));
                cachePattern(date.length(), ((SimpleDateFormat) format).toPattern());
                return result;
            } catch (ParseException err) {
            }
        }


        // This point is reached only when every locale format failed; result is then non-null only
        // if the default formatter parsed the string earlier.
        if (result == null) {
            throw new DateValueException("Error parsing Date value [" + date + "].");
        }

        return result;
    }

    /**
     * converted means the pattern is in .NET style and must be translated first. The shared strict
     * formatter is re-pointed to the pattern, and a GMT zone left by an earlier call is reset when
     * useGmt is off.
     */
    public DateTime parseWithPattern(String date, String pattern, boolean useGmt, boolean converted) throws Exception {
        // Offsets such as "+07:00" or "+7" are first rewritten to "+0700" so the Z and z letters
        // can read them.
        date = normalizeOffset(date);
        if (converted)
            pattern = convertPattern(pattern);
        SimpleDateFormat format = strictFormat(pattern);
        if (useGmt) format.setTimeZone(GMT_ZONE);
        else if (format.getTimeZone().equals(GMT_ZONE)) format.setTimeZone(TimeZone.getDefault());
        DateTime result = new DateTime(format.parse(date));
        // Stores the pattern after conversion, so cache hits can be used without converting again.
        cachePattern(date.length(), pattern);
        return result;
    }

    public DateTime parseWithPattern(String date, String pattern, boolean useGmt) throws Exception {
        return parseWithPattern(date, pattern, useGmt, true);
    }

    /**
     * Stores when the length is new or when the pattern appears under no length. With {19:
     * "yyyy-MM-dd HH:mm:ss"}, caching the same pair changes nothing, and caching (19, "MM/dd/yyyy
     * HH:mm:ss") replaces the entry. Caching (10, "yyyy-MM-dd HH:mm:ss") adds key 10 only if 10 is
     * absent.
     */
    private static void cachePattern(int len, String pattern) {
        if (!patternByLength.containsKey(len) || !patternByLength.containsValue(pattern))
            patternByLength.put(len, pattern);
    }

    private static String stripComment(String v) {
        String value = v;
        if (v.indexOf('(') > -1) {
            value = v.substring(0, v.indexOf("("));
            if (value.endsWith(" "))
                value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * Created once per instance with the default locale's default date-time style; later calls
     * reuse it with whatever zone the last call set.
     */
    private SimpleDateFormat defaultFormat() {
        if (defaultFormatCache == null)
            defaultFormatCache = (SimpleDateFormat) DateFormat.getDateTimeInstance();
        return defaultFormatCache;
    }

    private SimpleDateFormat strictFormat(String pattern) {
        if (strictFormatCache == null) {
            strictFormatCache = new SimpleDateFormat();
            strictFormatCache.setLenient(false);
        }

        // The pattern is re-applied only when it differs from the current one, so repeated calls
        // with one pattern skip recompiling it.
        if (strictFormatCache.toPattern().equals(pattern) == false)
            strictFormatCache.applyPattern(pattern);

        return strictFormatCache;
    }

    /**
     * Converts each pattern and throws if the last one fails, the same as parseWithPatternList
     * with convert and allowException set.
     */
    public DateTime parseFlexible(String date, String pattern, boolean useGmt) throws ReplicationException {
        return parseWithPatternList(date, pattern, useGmt, true, true);
    }

    public DateTime parseValue(String date, String pattern) throws ReplicationException {
        return parseFlexible(date, pattern, false);
    }

    public DateTime parseWithPatternList(String date, String pattern, boolean useGmt, boolean convert, boolean allowException)
            throws ReplicationException {
        DateTime result = null;
        if (StringUtils.isNullOrEmpty(pattern) == false) {
            if (pattern.equals("UNIX")) {
                double millis = StringUtils.toDouble(date, 0.5);
                if (millis != 0.5)
                    return DateTime.fromUnixMillis((long) millis);
            }

            String[] patternList = StringUtils.split(pattern, true, ';');
            for (int i = 0; i < patternList.length; i++) {
                try {
                    String p = patternList[i];
                    date = normalizeOffset(date);

                    if (convert)
                        p = convertPattern(p);

                    // Unlike the static parseWithPatterns, this reuses the instance's strict
                    // formatter, so a successful call leaves it set to the last pattern tried.
                    SimpleDateFormat sdf = strictFormat(p);
                    if (useGmt)
                        sdf.setTimeZone(GMT_ZONE);
                    else if (sdf.getTimeZone().equals(GMT_ZONE))
                        sdf.setTimeZone(TimeZone.getDefault());

                    result = new DateTime(sdf.parse(date));
                    cachePattern(date.length(), p);
                    break;
                } catch (Exception err) {
                    if (i + 1 == patternList.length && allowException)
                        throw new DateValueException("Error parsing Date value [" + date + "].");
                }
            }
        }

        // With allowException off, an input no pattern matched goes to the full heuristic parse.
        if (result == null)
            return parseValue(date, useGmt);

        return result;
    }

    public static DateTime now() {
        return new DateTime();
    }

    public static DateTime nowUtc() {
        // The result holds UTC wall-clock fields read in the default zone; see toUtc.
        return new DateTime().toUtc();
    }

    public static boolean isLeapYear(int year) throws ReplicationException {
        // Outside 1 to 9999 an exception is thrown. Otherwise the Gregorian rule applies: 2004 is
        // divisible by 4 but not 100, so true; 200 is divisible by 100 but not 400, so false; 2000
        // is divisible by 400, so true.
        if (year < 1 || year > 9999) {
            throw new DateValueException("The year is out of range. (0 < year < 9999)");
        }

        if ((year % 4) != 0) {
            return false;
        }

        if ((year % 100) == 0) {
            return ((year % 400) == 0);
        } else {
            return true;
        }
    }

    /**
     * Replaces the calendar with a new one in the default zone, so a GMT zone set by a constructor
     * is dropped.
     */
    public void setDate(Date date) {
        calendar = new GregorianCalendar();
        calendar.setTime(date);
    }

    public void addDays(int days) {
        // Calendar.add carries into larger fields, so adding 3 days to Dec 30 gives Jan 2 of the
        // next year.
        calendar.add(Calendar.DAY_OF_YEAR, days);
    }

    public void addHours(int hours) {
        calendar.add(Calendar.HOUR_OF_DAY, hours);
    }

    public void addMilliseconds(int millisecond) {
        calendar.add(Calendar.MILLISECOND, millisecond);
    }

    public void addMinutes(int minutes) {
        calendar.add(Calendar.MINUTE, minutes);
    }

    public void addMonths(int month) {
        // Calendar.add clamps the day to the target month's length, so Jan 31 plus one month gives
        // the last day of February.
        calendar.add(Calendar.MONTH, month);
    }

    public void addSeconds(int seconds) {
        calendar.add(Calendar.SECOND, seconds);
    }

    /**
     * A tick is 1/10000 ms, as in the ticks constructor; sub-millisecond ticks are truncated. The
     * milliseconds are added in int-sized chunks so the cast cannot overflow.
     */
    public void addTicks(long ticks) {
        long millis = ticks / 10000;
        // For example, millis = 3,000,000,000 adds Integer.MAX_VALUE (2,147,483,647) once and then
        // the remaining 852,516,353 below.
        while (millis > Integer.MAX_VALUE) {
            calendar.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
            millis -= Integer.MAX_VALUE;
        }
        while (millis < Integer.MIN_VALUE) {
            calendar.add(Calendar.MILLISECOND, Integer.MIN_VALUE);
            millis -= Integer.MIN_VALUE;
        }

        calendar.add(Calendar.MILLISECOND, (int) millis);
    }

    public void addYears(int year) {
        calendar.add(Calendar.YEAR, year);
    }

    public int compareWith(DateTime dt) {
        // Calendar.compareTo compares instants only, giving negative, zero or positive.
        return calendar.compareTo(dt.calendar);
    }

    public boolean isEqualTo(DateTime dt) {
        // Calendar.equals also compares settings such as time zone and leniency, so two values at
        // the same instant in different zones are unequal here while compareWith returns 0.
        return calendar.equals(dt.calendar);
    }

    // Difference between this date and dt in the given interval unit
    public long diff(DateTime dt, int interval) throws DateValueException {
        // Positive when this date is later. Division truncates toward zero: Jan 1 01:01:01 against
        // Jan 4 02:03:05 in the same zone, with no DST change between them, is -262,924,000 ms,
        // giving -262924 SECONDS or -3 DAYS.
        long diffMilliseconds = calendar.getTimeInMillis() - dt.calendar.getTimeInMillis();
        switch (interval) {
            case DAYS:
                return diffMilliseconds / (24 * 60 * 60 * 1000);
            case HOURS:
                return diffMilliseconds / (60 * 60 * 1000);
            case MINUTES:
                return diffMilliseconds / (60 * 1000);
            case SECONDS:
                return diffMilliseconds / 1000;
            case MILLISECONDS:
                return diffMilliseconds;
            default:
                throw new DateValueException("Unsupport interval type specified.");
        }
    }

    public String format(String pattern) {
        return format(pattern, false);
    }

    public String format(String pattern, boolean useGmt, Locale local) {
        return format(pattern, useGmt, true, local);
    }

    public String format(String pattern, boolean useGmt, boolean convert, Locale local) {
        // A null or empty pattern falls back to ISO_PATTERN, the pattern toString uses.
        if (StringUtils.isNullOrEmpty(pattern))
            pattern = ISO_PATTERN;

        initStandardFormats();

        DateFormat format = null;
        // Single letters are matched case-sensitively ("d" short date, "D" full date), while
        // "short", "full", "r" and "file" are matched ignoring case.
        if (pattern.equals("d") || pattern.equalsIgnoreCase("short")) {
            format = standardFormats[SHORT_DATE];
        } else if (pattern.equals("D") || pattern.equalsIgnoreCase("full")) {
            format = standardFormats[FULL_DATE];
        } else if (pattern.equals("f")) {
            format = standardFormats[FULL_DATE_SHORT_TIME];
        } else if (pattern.equals("F")) {
            format = standardFormats[FULL_DATE_MEDIUM_TIME];
        } else if (pattern.equals("g")) {
            format = standardFormats[SHORT_DATE_SHORT_TIME];
        } else if (pattern.equals("G")) {
            format = standardFormats[SHORT_DATE_MEDIUM_TIME];
        } else if (pattern.equalsIgnoreCase("r")) {
            // The RFC 1123 style prints English day and month names in GMT, whatever the default
            // locale or the useGmt argument.
            format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new DateFormatSymbols(Locale.ENGLISH));
            useGmt = true;
        } else if (pattern.equals("s")) {
            // "s" and "u" go through this instance's strict formatter; the clone below keeps the
            // zone changes off it.
            format = strictFormat("yyyy-MM-dd'T'HH:mm:ss");
        } else if (pattern.equals("t")) {
            format = standardFormats[SHORT_TIME];
        } else if (pattern.equals("T")) {
            format = standardFormats[MEDIUM_TIME];
        } else if (pattern.equals("u")) {
            format = strictFormat("yyyy-MM-dd HH:mm:ss'Z'");
            useGmt = true;
        } else if (pattern.equals("U")) {
            format = standardFormats[FULL_DATE_MEDIUM_TIME];
            useGmt = true;
        } else if (pattern.toLowerCase().equals("file")) {
            // "file" returns a number, not a formatted text: epoch millis plus 11644473600000,
            // times 10000. At the Unix epoch this gives 116444736000000000.
            return StringUtils.valueOf(fileTimeToTicks(calendar.getTimeInMillis()));
        } else {
            if (convert)
                pattern = convertPattern(pattern);

            // A given locale gets a fresh formatter; otherwise the instance's strict formatter is
            // used.
            if (local != null)
                format = new SimpleDateFormat(pattern, local);
            else
                format = strictFormat(pattern);
        }

        // The standardFormats entries are shared by every thread, so each call sets the zone on
        // its own copy; a GMT zone left on the instance's strict formatter is reset when useGmt is off.
        format = (DateFormat) format.clone();
        if (useGmt)
            format.setTimeZone(GMT_ZONE);
        else if (format.getTimeZone().equals(GMT_ZONE))
            format.setTimeZone(TimeZone.getDefault());

        String ret = format.format(calendar.getTime());
        // The check runs on the pattern after conversion, so a caller's "...sszzz" has become
        // "...ssZZZ" and matches. A colon goes before the last two characters, so
        // "2007-02-20T08:36:00+1000" prints as "2007-02-20T08:36:00+10:00".
        if (pattern.equals("yyyy-MM-dd'T'HH:mm:sszzz") || pattern.equals("yyyy-MM-dd'T'HH:mm:ssZZZ")) {
            ret = ret.substring(0, ret.length() - 2) + ":" + ret.substring(ret.length() - 2);
        }

        return ret;
    }

    public String format(String pattern, boolean useGmt) {
        return format(pattern, useGmt, (Locale) null);
    }

    @Override
    public String toString() {
        return format(ISO_PATTERN);
    }

    public DateTime toUtc() {
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());
        // Moves the instant back by the default zone's offset plus DST at that moment, so its
        // fields read the UTC wall clock: at UTC+8, 14:00 local becomes an instant that reads
        // 06:00 local.
        c.add(Calendar.MILLISECOND, -(c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)));
        Date d = c.getTime();

        return new DateTime(d);
    }

    public String toLongDate() {
        return format("D");
    }

    public String toShortDate() {
        return format("d");
    }

    public String toLongTime() {
        return format("T");
    }

    public String toShortTime() {
        return format("t");
    }

    public String toRfc1123() {
        return format("r");
    }

    public long toTicks() {
        // Inverse of the ticks constructor: the Unix epoch (0 ms) gives (0 + 62135596800000) *
        // 10000 = 621355968000000000.
        return millisToTicks(calendar.getTimeInMillis());
    }

    public int getYear() {
        // Calendar.YEAR is the year within the era, so unlike yearOf a BC year comes back
        // positive.
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfWeek() {
        // Calendar counts Sunday as 1, so this returns 0 for Sunday through 6 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public int getWeekOfMonth() {
        // DAY_OF_WEEK_IN_MONTH counts occurrences of the weekday: days 1 to 7 give 1 and days 8 to
        // 14 give 2, so March 6, 2011 gives 1.
        return calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    }

    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int getLastDayOfMonth() {
        // Uses the calendar's actual month length, so February gives 28 or 29 depending on the
        // year.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    public Date getDate() {
        return calendar.getTime();
    }

    private static String normalizeOffset(String date) {
        if (StringUtils.isNullOrEmpty(date))
            return date;

        date = date.trim();
        // Only the last six characters of strings longer than 10 are looked at. The recognised
        // offset forms there are all rewritten to the four-digit form "+hhmm" that the Z letter
        // reads.
        if (date.length() > 10) {
            String end = date.substring(date.length() - 6);
            int locPlus = end.lastIndexOf("+");
            int locMinus = end.lastIndexOf("-");
            int locColon = end.lastIndexOf(":");
            // For example "...:05 +7" ends in ":05 +7", with '+' at 4, and becomes ":05 +0700".
            if (locPlus == 4 || locMinus == 4) { // if +7 or -7
                end = end.substring(0, 5) + "0" + end.substring(5) + "00";
                date = date.substring(0, date.length() - 6) + end;
            } else if (locPlus == 3 || locMinus == 3) { // if +07 or -07
                end += "00";
                date = date.substring(0, date.length() - 6) + end;
            } else if ((locPlus == 1 || locMinus == 1) && locColon == 3) { // if +7:00 or -7:00
                end = end.substring(0, 2) + "0" + end.substring(2, 3) + end.substring(4);
                date = date.substring(0, date.length() - 6) + end;
            } else if ((locPlus == 0 || locMinus == 0) && locColon == 3) { // if +07:00 or -07:00
                // A "GMT" just before "+07:00" is left as is, since "GMT+07:00" is a form the z
                // letter reads. Otherwise "2001/01/04 02:03:05 +07:00" becomes "... 02:03:05
                // +0700".
                if ("GMT".equals(date.substring(date.length()-9, date.length()-6)))
                    ;
                else {
                    end = end.substring(0, 3) + end.substring(4);
                    date = date.substring(0, date.length() - 6) + end;
                }
            }
        }

        return date;
    }

    public static DateTime fromUnixMillis(long millis) {
        // The 1970-01-01 fields are read in GMT, so the start is the Unix epoch.
        DateTime d = new DateTime(1970, 1, 1, 0, 0, 0, 0);
        // The fields were set in the default zone but the instant is not yet computed; the zone
        // switch makes them count as GMT.
        d.calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Forces the instant to be computed while GMT is in effect, before addTicks changes the
        // calendar.
        d.calendar.getTimeInMillis();
        // Milliseconds are scaled to ticks because addTicks divides by 10000 again.
        d.addTicks(millis * 10000);
        // Switching back to the default zone keeps the instant; only the field values read later
        // change.
        d.calendar.setTimeZone(TimeZone.getDefault());
        return d;
    }

    public int getTimeAsInt() {
        // The cast keeps only the low 32 bits of the epoch milliseconds, so any instant more than
        // 2,147,483,647 ms from the epoch wraps.
        return (int) calendar.getTime().getTime();
    }

    public static DateTime parseJsonDate(String date) {
        DateTime ret = null;
        try {
            String datePart = date;
            // Accepts either a bare number or a "Date(...)" wrapper. For
            // "/Date(1338000000000+0800)/", datePart is "1338000000000+0800" and the offset sign
            // is found at the '+'.
            int start = date.indexOf("Date(");
            if (start >= 0)
                datePart = date.substring(start + 5, date.indexOf(")"));
            int posOffset = datePart.lastIndexOf("+");
            if (posOffset < 0) posOffset = datePart.lastIndexOf("-");
            long ticks = 0;
            if (posOffset > -1)
                ticks = StringUtils.toLong(datePart.substring(0, posOffset), 0L);
            else
                ticks = StringUtils.toLong(datePart, 0L);
            // Adding the tick-origin constant and scaling by 10000 lets the ticks constructor give
            // the same milliseconds back; the true flag then shifts the instant by the default
            // zone's offset.
            ret = new DateTime((ticks + 62135596800000L) * 10000l, false, true);
            // The offset is read as hhmm and divided by 100, so "+0800" adds 8 hours and "+0530"
            // adds 5, dropping the minutes.
            if (posOffset > -1)
                ret.addHours(StringUtils.toInt(datePart.substring(posOffset)) / 100);
        } catch (Exception err) {
            // Any failure yields tick 0 in GMT, which ticksToMillis maps to -62135596800000 ms.
            ret = new DateTime(0L, false, false);
        }
        return ret;
    }

    private static void initStandardFormats() {
        if (standardFormats == null) {
            // Double-checked lazy init locked on a shared constant. The local array is published
            // to the volatile field only after all 24 slots are filled.
            synchronized (EMPTY) {
                if (standardFormats == null) {
                    // This local array shadows the field, so other threads see none of its slots
                    // until the assignment below publishes it.
                    DateFormat[] standardFormats = new DateFormat[24];
                    standardFormats[SHORT_DATE_SHORT_TIME] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    standardFormats[SHORT_DATE_MEDIUM_TIME] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
                    standardFormats[SHORT_DATE_LONG_TIME] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
                    standardFormats[SHORT_DATE_FULL_TIME] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL);
                    standardFormats[MEDIUM_DATE_SHORT_TIME] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                    standardFormats[MEDIUM_DATE_MEDIUM_TIME] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
                    standardFormats[MEDIUM_DATE_LONG_TIME] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
                    standardFormats[MEDIUM_DATE_FULL_TIME] = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL);
                    standardFormats[LONG_DATE_SHORT_TIME] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
                    standardFormats[LONG_DATE_MEDIUM_TIME] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
                    standardFormats[LONG_DATE_LONG_TIME] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                    standardFormats[LONG_DATE_FULL_TIME] = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL);
                    standardFormats[FULL_DATE_SHORT_TIME] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
                    standardFormats[FULL_DATE_MEDIUM_TIME] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
                    standardFormats[FULL_DATE_LONG_TIME] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG);
                    standardFormats[FULL_DATE_FULL_TIME] = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
                    standardFormats[SHORT_DATE] = DateFormat.getDateInstance(DateFormat.SHORT);
                    standardFormats[MEDIUM_DATE] = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    standardFormats[LONG_DATE] = DateFormat.getDateInstance(DateFormat.LONG);
                    standardFormats[FULL_DATE] = DateFormat.getDateInstance(DateFormat.FULL);
                    standardFormats[SHORT_TIME] = DateFormat.getTimeInstance(DateFormat.SHORT);
                    standardFormats[MEDIUM_TIME] = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                    standardFormats[LONG_TIME] = DateFormat.getTimeInstance(DateFormat.LONG);
                    standardFormats[FULL_TIME] = DateFormat.getTimeInstance(DateFormat.FULL);
                    DateTime.standardFormats = standardFormats;

                }
            }
        }
    }

    // Converts .NET-style tokens outside quoted sections into SimpleDateFormat tokens
    private static String convertPattern(String pattern) {
        if (StringUtils.isNullOrEmpty(pattern))
            return pattern;

        // Conversion results are keyed by the source pattern, so one source pattern is converted
        // only once.
        if (patternCache.containsKey(pattern))
            return (String) patternCache.get(pattern);

        StringBuffer sb = new StringBuffer();

        int startIndex = 0;
        int quoteIndex = -1;
        int endIndex = 0;

        boolean addToBuffer = true;
        do {
            // Each quote splits the pattern. Segments outside quotes are converted and segments
            // inside are copied as they are, starting with the quote character itself.
            quoteIndex = pattern.indexOf("'", quoteIndex + 1);
            endIndex = quoteIndex;

            if (addToBuffer) {
                if (quoteIndex == -1)
                    endIndex = pattern.length();
                // The "dddd" rule comes before "ddd" so a four-letter day name becomes "EEEE"
                // rather than "EEEd". For example "ddd, yyyy-MM-dd HH:mm:ss.fff" becomes "EEE,
                // yyyy-MM-dd HH:mm:ss.SSS", and "tt" becomes "aa".
                sb.append(pattern.substring(startIndex, endIndex)
                        .replaceAll("f", "S")
                        .replaceAll("z", "Z")
                        .replaceAll("dddd", "EEEE")
                        .replaceAll("ddd", "EEE")
                        .replaceAll("t", "a")
                        .replaceAll("g", "G"));

                addToBuffer = false;
            } else {
                sb.append(pattern.substring(startIndex, endIndex));

                addToBuffer = true;
            }

            // The next segment starts at the quote just found, so quotes are copied into the
            // output. "yyyy-MM-dd'T'HH:mm:ss zzz" becomes "yyyy-MM-dd'T'HH:mm:ss ZZZ", with the
            // quoted T kept.
            startIndex = quoteIndex;
        }
        while (quoteIndex > -1);

        patternCache.put(pattern, sb.toString());

        return sb.toString();
    }

    //January 1, 1970 in DateTime.Ticks
    //621355968000000000
    //10000
    //62135596800000

    private static long ticksToMillis(long ticks) {
        // Ticks are first truncated to whole milliseconds, then moved to the Unix epoch by
        // subtracting the origin offset given above.
        return ((ticks / 10000) - 62135596800000l);
    }

    /**
     * Exact inverse of ticksToMillis for whole milliseconds.
     */
    private static long millisToTicks(long millis) {
        return ((millis + 62135596800000l) * 10000);
    }


    private static long ticksToFileTime(long ticks) {
        // Same truncation to milliseconds, but with the 11644473600000 ms offset used by the
        // fileTime constructor.
        return (ticks / 10000) - 11644473600000l;
    }

    private static long fileTimeToTicks(long millis) {
        // Inverse of ticksToFileTime; format("file") uses it to print this value's ticks.
        return ((millis + 11644473600000l) * 10000);
    }


    /**
     * Exercises the arithmetic, comparison, formatting, tick round-trip and parsing methods,
     * printing each result; any exception is reported only by its message.
     */
    public static void main(String[] args) {
        DateTime date = DateTime.now();
        System.out.println(date.toString());

        try {
            DateTime dt2 = new DateTime(2001, 1, 1, 1, 1, 1);

            dt2.addYears(1);
            dt2.addMonths(2);
            dt2.addDays(3);
            dt2.addHours(4);
            dt2.addMinutes(5);
            dt2.addSeconds(6);
            dt2.addMilliseconds(7);
            System.out.println(dt2.toString());

            DateTime dt = DateTime.now();
            System.out.println(dt2.compareWith(dt));
            System.out.println("isLeapYear200 " + DateTime.isLeapYear(200));
            System.out.println("isLeapYear2004 " + DateTime.isLeapYear(2004));
            System.out.println("toLongDate " + dt2.toLongDate());
            System.out.println("toShortDate " + dt2.toShortDate());
            System.out.println("toLongTime " + dt2.toLongTime());
            System.out.println("toShortTime " + dt2.toShortTime());

            DateTime dt3 = new DateTime(2001, 1, 1, 1, 1, 1);
            DateTime dt4 = new DateTime(2001, 1, 1, 1, 1, 1);
            System.out.println(dt3.compareWith(dt4));
            System.out.println(dt3.isEqualTo(dt4));

            DateTime dt6 = new DateTime(2001, 1, 4, 2, 3, 5);
            System.out.println("between " + dt3.diff(dt6, DateTime.SECONDS));
            System.out.println("d " + dt6.format("d"));
            System.out.println("D " + dt6.format("D"));
            System.out.println("f " + dt6.format("f"));
            System.out.println("F " + dt6.format("F"));
            System.out.println("g " + dt6.format("g"));
            System.out.println("G " + dt6.format("G"));
            System.out.println("R " + dt6.format("R"));
            System.out.println("s " + dt6.format("s"));
            System.out.println("t " + dt6.format("t"));
            System.out.println("T " + dt6.format("T"));
            System.out.println("u " + dt6.format("u"));
            System.out.println("U " + dt6.format("U"));

            System.out.println("yyyy-MM-dd HH:mm:ss z " + dt6.format("yyyy-MM-dd HH:mm:ss z"));
            System.out.println("yyyy-MM-dd HH:mm:ss.fff " + date.format("yyyy-MM-dd HH:mm:ss.fff"));
            System.out.println("ddd, yyyy-MM-dd HH:mm:ss " + date.format("ddd, yyyy-MM-dd HH:mm:ss"));
            System.out.println("ddd, dd MMM yyyy HH:mm:ss.ff zzzz " + date.format("ddd, dd MMM yyyy HH:mm:ss.ff zzzz"));
            System.out.println("yyyy-MM-dd HH:mm tt " + date.format("yyyy-MM-dd HH:mm tt"));
            System.out.println("gg yyyy-MM-dd " + date.format("gg yyyy-MM-dd"));
            System.out.println("file " + dt6.format("file"));

            // Goes through the fileTime path: 129300428476875000 / 10000 - 11644473600000 ms.
            DateTime dt5 = new DateTime(129300428476875000l, true);
            System.out.println("fticks fdt " + dt5.format("s"));

            long ticks = dt6.toTicks();
            System.out.println("ticks " + ticks);
            // Round-trips through ticks; isEqualTo can still differ because the new calendar may
            // carry different settings from dt6.
            DateTime dt3a = new DateTime(ticks);
            System.out.println(dt3a.toString() + " | " + dt6.isEqualTo(dt3a));

            System.out.println("dt3.getYear() " + dt3a.getYear());
            System.out.println("dt3.getMonth() " + dt3a.getMonth());
            System.out.println("dt3.getDay() " + dt3a.getDay());
            System.out.println("dt3.getDayOfWeek() " + dt3a.getDayOfWeek());
            System.out.println("dt3.getDayOfYear() " + dt3a.getDayOfYear());

            System.out.println("dt3.getHour() " + dt3a.getHour());
            System.out.println("dt3.getMinute() " + dt3a.getMinute());
            System.out.println("dt3.getSecond() " + dt3a.getSecond());
            System.out.println("dt3.getMillisecond() " + dt3a.getMillisecond());

            DateTime dts = new DateTime(2011, 3, 6);
            System.out.println(dts.toString());
            System.out.println("getDayOfWeek " + dts.getDayOfWeek());
            System.out.println("getWeekOfMonth " + dts.getWeekOfMonth());
            System.out.println("getLastDayOfMonth " + dts.getLastDayOfMonth());

            // parseWithPatterns converts "zzz" to "ZZZ", which reads the "+0700" offset.
            DateTime p1 = DateTime.parseWithPatterns("2001-01-04T02:03:05 +0700", "yyyy-MM-dd'T'HH:mm:ss zzz");
            System.out.println("parse format 2001-01-04T02:03:05 +0700 => " + p1.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

            DateTime p2 = DateTime.parseWithPatterns("Fri, 2012-05-25 13:39:04.016", "ddd, yyyy-MM-dd HH:mm:ss.fff");
            System.out.println("parse format Fri, 2012-05-25 13:39:54.016 => " + p2.format("ddd, yyyy-MM-dd HH:mm:ss.fff"));

            DateTime p3 = DateTime.parseWithPatterns("Fri, 25 May 2012 14:15:44.650 +0800", "ddd, dd MMM yyyy HH:mm:ss.fff zzzz");
            System.out.println("parse format Fri, 25 May 2012 14:15:44.650 +0800 => " + p3.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

            DateTime p4 = DateTime.parseWithPatterns("2001/01/04 02:03:05 +07:00", "yyyy/MM/dd HH:mm:ss zzz");
            System.out.println("parse format 2001/01/04 02:03:05 +07:00 => " + p4.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTime p5 = DateTime.parseWithPatterns("2001/01/04 02:03:05 EST", "yyyy/MM/dd HH:mm:ss zzz");
            System.out.println("parse format 2001/01/04 02:03:05 EST => " + p5.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTime p6 = DateTime.parseWithPatterns("3/4/2012", "M/d/yyyy");
            System.out.println("parse format 3/4/2012 => " + p6.format("M/d/yyyy"));

            DateTime p7 = DateTime.parseWithPatterns("03/04/2012 05:06:07 AM", "MM/dd/yyyy HH:mm:ss tt");
            System.out.println("parse format 03/04/2012 05:06:07 AM => " + p7.format("MM/dd/yyyy HH:mm:ss tt"));

            // With no pattern list, parse goes through parseValue's chain, starting with whatever
            // pattern is cached for this length.
            DateTime p01 = DateTime.parse("2001-01-04T02:03:05 +0700");
            System.out.println("parse 2001-01-04T02:03:05 +0700 => " + p01.format("yyyy-MM-dd'T'HH:mm:ss 'f' zzz"));

            DateTime p02 = DateTime.parse("2012-05-25 13:39:04.016");
            System.out.println("parse 2012-05-25 13:39:54.016 => " + p02.format("yyyy-MM-dd HH:mm:ss.fff"));

            DateTime p03 = DateTime.parse("Fri, 25 May 2012 14:15:44.650 +0800");
            System.out.println("parse Fri, 25 May 2012 14:15:44.650 +0800 => " + p03.format("ddd, dd MMM yyyy HH:mm:ss.fff zzzz"));

            DateTime p04 = DateTime.parse("2001/01/04 02:03:05 +07:00");
            System.out.println("parse 2001/01/04 02:03:05 +07:00 => " + p04.format("yyyy/MM/dd HH:mm:ss zzz", true));

            DateTime p05 = DateTime.parse("2001/01/04 02:03:05 EST");
            System.out.println("parse 2001/01/04 02:03:05 EST => " + p05.format("yyyy/MM/dd HH:mm:ss zzz"));

            DateTime p06 = DateTime.parse("3-4-2012");
            System.out.println("parse 3-4-2012 => " + p06.format("M-d-yyyy"));

            DateTime p07 = DateTime.parse("3/4/2012");
            System.out.println("parse 3/4/2012 => " + p07.format("M/d/yyyy"));

            DateTime p08 = DateTime.parse("7/24/03");
            System.out.println("parse 7/24/03 => " + p08.format("MM/dd/yy"));

            DateTime p09 = DateTime.parse("03/04/2012 05:06:07 AM");
            System.out.println("parse 03/04/2012 05:06:07 AM => " + p09.format("MM/dd/yyyy HH:mm:ss tt"));

            // The trailing Z selects GMT parsing, and format is asked for GMT so the printed time
            // matches the input.
            DateTime p10 = DateTime.parse("2012-06-09T10:42:45Z");
            System.out.println("parse 2012-06-09T10:42:45Z => " + p10.format("yyyy-MM-dd'T'HH:mm:ss", true) + "Z");

            // normalizeOffset turns "+10:00" into "+1000" for parsing, and format's colon step
            // puts the colon back in the output.
            DateTime p11 = DateTime.parse("2007-02-20T08:36:00+10:00");
            System.out.println("parse 2007-02-20T08:36:00+10:00 => " + p11.format("yyyy-MM-dd'T'HH:mm:sszzz"));

        } catch (Exception err) {
            System.out.println(err.getMessage());
        }
    }

}
