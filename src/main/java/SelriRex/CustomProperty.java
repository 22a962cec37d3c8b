/*
 * Immutable name and value with static helpers that copy and compare properties passed as plain
 * Objects, nulls allowed.
 */
package SelriRex;

/**
 * A custom property of a calendar component, written as NAME:value.
 */
public class CustomProperty {
  private final String name;
  private final String value;

  public CustomProperty(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getPropertyName() {
    return name;
  }

  public String getPropertyValue() {
    return value;
  }

  /** Parameters written after the name; none. */
  public String getPropertyParams() {
    return "";
  }

  public static CustomProperty copyProperty(Object property) {
    CustomProperty p = (CustomProperty) property;
    // A null input gives null; otherwise a new instance holding the same name and value.
    return p == null ? null : new CustomProperty(p.name, p.value);
  }

  public static boolean sameProperty(Object a, Object b) {
    CustomProperty x = (CustomProperty) a, y = (CustomProperty) b;
    // Two nulls are equal and one null is not; otherwise name and value must both match exactly,
    // case included.
    return x == null || y == null ? x == y : x.name.equals(y.name) && x.value.equals(y.value);
  }
}
