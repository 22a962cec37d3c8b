/*
 * Splits a setting at its first '=': the name is trimmed and the value kept raw, and no '=' leaves
 * the value null, meaning a query.
 */
package SelriRex;

/**
 * One configuration setting, "Name=value", or "Name" alone for a query.
 */
public class ConfigArgument {
  public final String name;
  public final String value;

  public ConfigArgument(String setting) {
    int eq = setting.indexOf('=');
    this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
    this.value = eq < 0 ? null : setting.substring(eq + 1);
  }

  public boolean nameIs(String s) {
    return this.name.equalsIgnoreCase(s);
  }

  public boolean isQuery() {
    return this.value == null;
  }

  public boolean getBoolean() {
    // Only "true" in any case or "1" give true; on a query the null value throws here.
    String v = this.value.trim();
    return v.equalsIgnoreCase("true") || v.equals("1");
  }
}
