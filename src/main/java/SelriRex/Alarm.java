/*
 * Keeps a VALARM's properties in insertion order. Names match case-insensitively on the part
 * before the first ';', so parameters never create a second entry. loadAlarm refills the list from
 * an XML element, and getAlarmText writes CRLF-ended iCalendar lines. Copying and comparing work
 * on these lines.
 */
package SelriRex;

import java.util.Vector;
import org.jsoup.nodes.Element;

/**
 * A VALARM: its properties in order ("ACTION", "TRIGGER;RELATED=END", "DESCRIPTION"...).
 */
public class Alarm {
  private final Vector<NameValuePair> properties = new Vector<NameValuePair>();

  /** Sets a property; the name may carry parameters ("TRIGGER;RELATED=END"). */
  public void setProperty(String name, String value) {
    NameValuePair p = find(name);
    if (p == null) {
      properties.add(new NameValuePair(name, value));
    } else {
      // The stored name is replaced too: setting "TRIGGER;RELATED=END" over "TRIGGER" keeps its
      // place but takes the new parameters.
      p.setName(name);
      p.setValue(value);
    }
  }

  /** The value of the property with that name (parameters aside), "" when absent. */
  public String getProperty(String name) {
    NameValuePair p = find(name);
    return p == null ? "" : p.getValue();
  }

  private NameValuePair find(String name) {
    // "trigger;related=start" reduces to "trigger", which matches a stored "TRIGGER;RELATED=END".
    String base = name.split(";")[0];
    for (NameValuePair p : properties) {
      if (p.getName().split(";")[0].equalsIgnoreCase(base)) {
        return p;
      }
    }
    return null;
  }

  /** Reads the VALARM element at xpath. */
  public void loadAlarm(XmlParser parser, String xpath) {
    parser.setXPath(xpath);
    // Cleared first so no property from an earlier load remains; children are added in document
    // order.
    properties.clear();
    for (Element child : parser.element().children()) {
      properties.add(new NameValuePair(CalendarTimeZone.propertyName(child), child.wholeText()));
    }
  }

  public String getAlarmText() {
    StringBuilder sb = new StringBuilder("BEGIN:VALARM\r\n");
    for (NameValuePair p : properties) {
      sb.append(p.getName()).append(':').append(p.getValue()).append("\r\n");
    }
    return sb.append("END:VALARM\r\n").toString();
  }

  public static Alarm copyAlarm(Object alarm) {
    if (alarm == null) {
      return null;
    }
    Alarm copy = new Alarm();
    // A copy made pair by pair, so editing the copy leaves the source alarm unchanged.
    for (NameValuePair p : ((Alarm) alarm).properties) {
      copy.properties.add(new NameValuePair(p.getName(), p.getValue()));
    }
    return copy;
  }

  public static boolean sameAlarm(Object a, Object b) {
    // True when both are null and false when only one is; otherwise property order and name case
    // matter.
    return a == null || b == null ? a == b : ((Alarm) a).getAlarmText().equals(((Alarm) b).getAlarmText());
  }
}
