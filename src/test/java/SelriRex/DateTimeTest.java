/*
 * Exercises the DateTime class from end to end: its demo main, construction, parsing with zone
 * offsets and pattern lists, formatting, arithmetic, comparison, error cases, and
 * epoch-millisecond conversion under a default zone other than GMT. Tests that change process-wide
 * state (System.out and the default TimeZone) restore it in finally blocks, so later tests see the
 * usual settings.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class DateTimeTest {

    @Test
    void mainPrintsWholeDemo() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures everything main prints. Autoflush is on, so bytes reach the buffer without an
        // explicit flush, and the finally block restores the real stream even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            DateTime.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        assertFalse(text.contains("Exception"), text);
        assertTrue(text.contains("R Thu, 04 Jan 2001 02:03:05 GMT"), text);
        assertTrue(text.contains("parse 2007-02-20T08:36:00+10:00 => 2007-02-19T22:36:00+00:00"), text);
        // More than 60 lines shows that the demo ran through instead of stopping early.
        assertTrue(text.trim().split("\n").length > 60);
    }

    @Test
    void buildParseFormatAndCompare() throws Exception {
        DateTime d = new DateTime(2001, 1, 4, 2, 3, 5);
        assertEquals("2001-01-04T02:03:05 +0000", d.toString());
        assertEquals("2001-01-04 02:03:05Z", d.format("u"));
        assertEquals("Thu, 2001-01-04 02:03:05.000", d.format("ddd, yyyy-MM-dd HH:mm:ss.fff"));
        assertEquals("126230473850000000", d.format("file"));
        assertTrue(d.isEqualTo(new DateTime(d.toTicks())));
        assertEquals(d.toTicks(), new DateTime(126230473850000000L, true).toTicks());

        // The +0700 offset is subtracted: 02:03:05 at +07:00 is 19:03:05 UTC on the day before.
        DateTime p = DateTime.parse("2001-01-04T02:03:05 +0700");
        assertEquals("2001-01-03T19:03:05 +0000", p.toString());
        assertEquals("2012-06-09T10:42:45 +0000", DateTime.parse("2012-06-09T10:42:45Z").toString());
        assertEquals("2010-02-03T00:00:00 +0000",
                DateTime.parseWithPatterns("03.02.2010", "yyyy-MM-dd;dd.MM.yyyy").toString());

        // Worked through: 2001-01-04 02:03:05 plus 30 days is 2001-02-03 02:03:05, and minus 3
        // hours is 2001-02-02 23:03:05. That gives month 2, day 2 and hour 23, and February 2001
        // ends on the 28th. Against p (2001-01-03 19:03:05) the gap is 30 days 4 hours, which diff
        // reports as 30 whole days.
        d.addDays(30);
        d.addHours(-3);
        assertEquals(2, d.getMonth());
        assertEquals(2, d.getDay());
        assertEquals(23, d.getHour());
        assertEquals(28, d.getLastDayOfMonth());
        assertEquals(1, d.compareWith(p));
        assertEquals(30, d.diff(p, DateTime.DAYS));
        assertTrue(DateTime.isLeapYear(2000));
        assertFalse(DateTime.isLeapYear(1900));
    }

    @Test
    void errors() {
        assertThrows(DateValueException.class, () -> DateTime.parse("no date here"));
        assertThrows(DateValueException.class, () -> DateTime.parseWithPatterns("2010", "dd.MM.yyyy"));
        assertThrows(ReplicationException.class, () -> DateTime.isLeapYear(0));
        assertThrows(DateValueException.class, () -> DateTime.now().diff(DateTime.now(), 99));
    }

    @Test
    void unixMillisStartAtTheEpochInAnyZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone seven hours east of GMT makes any local-time mistake in the epoch conversions
        // show up as a 25200000 ms error.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+07:00"));
        try {
            assertEquals(0L, DateTime.parseWithPatterns("0", "UNIX").getDate().getTime());
            assertEquals(90L, DateTime.fromUnixMillis(90).getDate().getTime());
            // 86400000000 ms is 1000 days, so this checks a negative UNIX value far before the
            // epoch.
            assertEquals(-86400000000L, DateTime.parseWithPatterns("-86400000000", "UNIX").getDate().getTime());

            // A GMT parse leaves no GMT zone on the instance's formatter for the next local parse.
            DateTime d = new DateTime();
            // With true the text is read as GMT, and 2001-01-04 02:03:05 UTC is 978573785000 ms.
            // With false the same text is read in the GMT+7 default zone, which lands 25200000 ms
            // (seven hours) earlier.
            assertEquals(978573785000L, d.parseWithPattern("2001-01-04 02:03:05", "yyyy-MM-dd HH:mm:ss", true).getDate().getTime());
            assertEquals(978548585000L, d.parseWithPattern("2001-01-04 02:03:05", "yyyy-MM-dd HH:mm:ss", false).getDate().getTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
