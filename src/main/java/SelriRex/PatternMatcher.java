/*
 * Builds a regular expression from the wildcard pattern and matches it against the whole text.
 */
package SelriRex;

import java.util.regex.Pattern;

/**
 * Wildcard matching: '*' any text, '?' one character.
 */
public class PatternMatcher {
  public static boolean matches(String pattern, String text) {
    StringBuilder regex = new StringBuilder();
    // Splits around each wildcard, so "a*b?" gives a, *, b, ?; the literal parts are quoted.
    for (String part : pattern.split("(?=[*?])|(?<=[*?])")) {
      regex.append(part.equals("*") ? ".*" : part.equals("?") ? "." : Pattern.quote(part));
    }
    return Pattern.matches(regex.toString(), text);
  }
}
