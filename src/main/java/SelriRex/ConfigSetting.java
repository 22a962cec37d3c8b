package SelriRex;

/**
 * A configuration setting of a WebDAV client: "Name" to read it, "Name=Value" to write it.
 */
public class ConfigSetting extends ConfigArgument {
  public ConfigSetting(String setting) {
    super(setting);
  }

  public boolean isSetting(String name) {
    return nameIs(name);
  }

  /**
   * True for "Name" alone, with no '='.
   */
  public boolean isRead() {
    return isQuery();
  }

  public String getSettingValue() {
    return value;
  }

  public boolean getSettingBool() {
    return getBoolean();
  }

  /**
   * 0 is the default passed to StringUtils.toInt.
   */
  public int getSettingInt() {
    return StringUtils.toInt(value, 0);
  }
}
