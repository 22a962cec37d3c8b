package SelriRex;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;

/**
 * The VTIMEZONE of a calendar, as iCalendar text ("" when there is none).
 */
public class CalendarTimeZone {
  private String text = "";

  public boolean hasData() {
    return text.length() > 0;
  }

  public String getTimeZoneText() {
    return text;
  }

  /** Sets the VTIMEZONE block, BEGIN:VTIMEZONE to END:VTIMEZONE with CRLF line ends. */
  public void setTimeZoneText(String value) {
    text = value;
  }

  /** Takes /VCALENDAR/VTIMEZONE from a calendar parsed into XML, or clears it. */
  public void loadTimeZone(XmlParser parser) {
    // Cleared first, so a calendar without a VTIMEZONE leaves "" rather than the previous zone.
    text = "";
    if (parser.hasXPath("/VCALENDAR/VTIMEZONE")) {
      parser.setXPath("/VCALENDAR/VTIMEZONE");
      StringBuilder sb = new StringBuilder();
      write(parser.element(), sb);
      text = sb.toString();
    }
  }

  private static void write(Element component, StringBuilder sb) {
    sb.append("BEGIN:").append(component.tagName()).append("\r\n");
    for (Element child : component.children()) {
      // Leaf elements become property lines. Elements with children become nested components, such
      // as STANDARD or DAYLIGHT inside VTIMEZONE.
      if (child.children().isEmpty()) {
        sb.append(propertyName(child)).append(':').append(child.wholeText()).append("\r\n");
      } else {
        write(child, sb);
      }
    }
    sb.append("END:").append(component.tagName()).append("\r\n");
  }

  /** The element's name with its attributes as parameters: "DTSTART;TZID=X". */
  static String propertyName(Element property) {
    StringBuilder name = new StringBuilder(property.tagName());
    for (Attribute a : property.attributes()) {
      // Attributes are added in the element's order, and their values are written without quotes.
      name.append(';').append(a.getKey()).append('=').append(a.getValue());
    }
    return name.toString();
  }

  public static CalendarTimeZone copyTimeZone(CalendarTimeZone zone) {
    if (zone == null) {
      return null;
    }
    CalendarTimeZone copy = new CalendarTimeZone();
    copy.text = zone.text;
    return copy;
  }

  public static boolean sameTimeZone(CalendarTimeZone a, CalendarTimeZone b) {
    // Two nulls are equal and a null never equals a zone; otherwise the texts must match exactly.
    return a == null || b == null ? a == b : a.text.equals(b.text);
  }
}
