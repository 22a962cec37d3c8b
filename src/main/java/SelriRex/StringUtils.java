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
        return name.replace("-", "").replace("_", "").replace(" ", "");
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    public static String[] split(String s, char separator) {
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
