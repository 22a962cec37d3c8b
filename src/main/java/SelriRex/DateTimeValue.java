package SelriRex;

import java.util.Date;

/**
 * A DateTime written as an SQL literal, "yyyy-MM-dd HH:mm:ss.fff".
 */
public class DateTimeValue extends DateTime {

    public DateTimeValue(Date date) {
        super(date);
    }

    /** Text as DateTime reads it; all digits are epoch milliseconds, as the SQLite driver stores a timestamp. */
    public static DateTimeValue parse(String text) throws ReplicationException {
        // All-digit text "0" is 1970-01-01 00:00:00 UTC; any other text goes to DateTime.parse.
        return new DateTimeValue(StringUtils.isNumeric(text) ? new Date(Long.parseLong(text)) : DateTime.parse(text).getDate());
    }

    public static DateTimeValue now() {
        return new DateTimeValue(new Date());
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd HH:mm:ss.fff");
    }
}
