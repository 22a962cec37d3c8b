package SelriRex;

/**
 * Helpers for property sets.
 */
public class Utils {
  /** Copies every property of from into to; with overwrite false, values already in to stay. */
  public static void copyProperties(PropertySet from, PropertySet to, boolean overwrite) {
    for (String name : from.names()) {
      // A property whose value in to is null is filled even without overwrite.
      if (overwrite || to.getAttribute(name) == null) {
        to.set(name, from.getAttribute(name));
      }
    }
  }
}
