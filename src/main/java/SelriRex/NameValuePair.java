/*
 * Holds one name with its value, with appending and case-insensitive name matching.
 */
package SelriRex;

/**
 * Class NameValuePair used to keep track of the value corresponding to a name
 */
public class NameValuePair extends ListItem
{
  private String name = "";
  private String value = "";


  public NameValuePair()
  {
    this("", "");
  }

  public NameValuePair(String name, String value)
  {
    this.name = name;
    this.value = value;
  }


  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  /**
   * A space separates appended parts: value a plus b gives a b, while an empty value takes b with
   * no leading space.
   */
  public void appendValue(String toAppend)
  {
    if (value.length() > 0)
      value += " ";
    value += toAppend;
  }

  public boolean nameEquals(String s)
  {
    // Case is ignored, and s must not be null.
    return s.equalsIgnoreCase(name);
  }

}
