package SelriRex;

import java.util.Vector;

/**
 * Static string helpers: empty checks, splitting and number parsing with defaults.
 */
public class StringUtils {

    /** Text of bytes in the named charset. */
    public static String decode(byte[] data, String charset) {
        return new String(data, java.nio.charset.Charset.forName(charset));
    }

    /** The name without '-', '_' and spaces; dots stay, so OIDs are unchanged. */
    public static String normalizeName(String name) {
        // "SHA-256" becomes "SHA256" and "aes_128 cbc" becomes "aes128cbc".
        return name.replace("-", "").replace("_", "").replace(" ", "");
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    /** Splits at each separator; null or "" give no items. */
    public static String[] split(String s, boolean trim, String separator) {
        if (isNullOrEmpty(s))
            return new String[0];
        // Quoting makes "." or "|" a literal separator, and the limit -1 keeps trailing empty
        // items: "a,,b," split at "," gives "a", "", "b", "".
        String[] items = s.split(java.util.regex.Pattern.quote(separator), -1);
        if (trim)
            for (int i = 0; i < items.length; i++)
                items[i] = items[i].trim();
        return items;
    }

    /** The text with {0}, {1}... replaced by the arguments. */
    public static String format(String text, String[] arguments) {
        return MessageFormatter.format(null, text, (Object[]) arguments);
    }

    /** The UTF-8 text of a file. */
    public static String readFile(PropertyBag properties, String path) throws ReplicationException {
        try {
            // The file is read as UTF-8, so malformed bytes raise an IOException and surface as
            // ReplicationException.
            return java.nio.file.Files.readString(java.nio.file.Path.of(path));
        } catch (java.io.IOException e) {
            throw new ReplicationException("readFile", "Cannot read " + path + ": " + e.getMessage());
        }
    }

    /** A date read by DateTime.parse and written with the pattern; throws when it cannot be read. */
    public static String formatDate(String date, String pattern) throws Exception {
        return DateTime.parse(date).format(pattern);
    }

    /** XML entities (&lt; &gt; &quot; &apos; &amp;) as characters. */
    public static String unescape(String s) {
        // &amp; goes last so that "&amp;lt;" becomes "&lt;", not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** The default for null or ""; other text that is not a number throws NumberFormatException. */
    public static double parseDouble(String s, double defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : Double.parseDouble(s.trim());
    }

    /** A whole number without ".0", other numbers as Java writes them. */
    public static String formatDouble(double d) {
        // Below 1e15 the long cast is exact. 3.0 gives "3", 2.5 gives "2.5" and 1e20 gives
        // "1.0E20".
        return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }

    public static String[] split(String s, char separator) {
        // Does not trim, so empty items are kept.
        return split(s, false, separator);
    }

    /** "true", "yes", "on" or "1", ignoring case; the default for null or other text. */
    public static boolean toBoolean(String s, boolean defaultValue) {
        if (s == null)
            return defaultValue;
        s = s.trim().toLowerCase();
        if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1"))
            return true;
        if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0"))
            return false;
        return defaultValue;
    }

    public static int toInt(String s, int defaultValue) {
        // Null, blank or non-numeric text, and numbers outside the int range, all give the
        // default.
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The object's text, null for null. */
    public static String toText(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Digits only; an empty string is not numeric.
     */
    public static boolean isNumeric(String s) {
        // Character.isDigit accepts any Unicode digit, not only ASCII 0-9.
        if (isNullOrEmpty(s))
            return false;
        for (int i = 0; i < s.length(); i++)
            if (!Character.isDigit(s.charAt(i)))
                return false;
        return true;
    }

    /**
     * Splits at each separator; with trim, items are trimmed and empty items dropped.
     */
    public static String[] split(String s, boolean trim, char separator) {
        Vector items = new Vector();
        int start = 0;
        // i runs one past the end so the last item is taken. "a,b," gives "a", "b", "", and ""
        // gives one empty item unless trim drops it.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == separator) {
                String item = s.substring(start, i);
                if (trim)
                    item = item.trim();
                if (!trim || item.length() > 0)
                    items.addElement(item);
                start = i + 1;
            }
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    /**
     * Null or unparsable text gives the default, as in toInt.
     */
    public static double toDouble(String s, double defaultValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long toLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Throws NumberFormatException when s is not a number; a leading '+' is allowed.
     */
    public static int toInt(String s) {
        return Integer.parseInt(s.trim());
    }

    public static String valueOf(long n) {
        return String.valueOf(n);
    }
}
