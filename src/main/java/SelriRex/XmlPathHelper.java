/*
 * Reads text from an XmlNavigator by XPath and turns missing paths and navigator errors into an
 * empty string. The helpers build XPaths by filling two-character '%' placeholders, and parseInt
 * reads a leading signed decimal.
 */
package SelriRex;

class XmlPathHelper {

	public String selectText(XmlNavigator xmlnav, String xpath) {
		// A missing path returns "" without moving the navigator. Otherwise setXPath leaves the
		// navigator positioned on the selected node.
		if (xmlnav.hasXPath(xpath) == false) {
		  return "";
		}
		try {
		  xmlnav.setXPath(xpath);
		  return xmlnav.getText();
		} catch (XmlNavigatorException e) { }
		return "";
	  }

	  public String selectIndexedText(XmlNavigator xmlnav, String xpath, int record) {
		// Records are zero-based and XPath positions one-based, e.g. "/a/b[%d]" with record 0
		// selects "/a/b[1]".
		return selectText(xmlnav, formatWithIndexes(xpath, new int [] { record + 1 }));
	  }
	  
	  public String selectRelativeText(XmlNavigator xmlnav, String parent_xpath, String field_xpath) {
		StringBuffer full_xpath = new StringBuffer();
		// With an empty parent, the path is anchored at the root element's name, e.g. root "doc"
		// and field "/x" give "/doc/x".
		if (parent_xpath.length() == 0) {
		  try {
			xmlnav.setXPath("/");
		  } catch (XmlNavigatorException e) {
			return "";
		  }
		  full_xpath.append("/");
		  full_xpath.append( xmlnav.getElementName() );
		} else {
		  full_xpath.append(parent_xpath);
		}
		full_xpath.append(field_xpath);
	
		return selectText(xmlnav, full_xpath.toString());
	  }



	  public static String formatWithIndexes(String format_string, int[] indexes) {
		String string_indexes[] = new String[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
		  string_indexes[i] = "" + indexes[i];
		}
		return formatWithPlaceholders(format_string, string_indexes);
	  }



	  public static String formatWithPlaceholders(String format_string, String[] placeholders) {
		String out = "";
		int placeholder = 0;
		for (int i = 0; i < format_string.length(); i++) {
		  // The '%' and the character after it are both consumed, so placeholders must be two
		  // characters such as "%d". Placeholders beyond the array are dropped.
		  if (format_string.charAt(i) == '%') {
			if (placeholder < placeholders.length)
			  out += placeholders[placeholder];
			placeholder++;
			i++;
			continue;
		  }
		  out += format_string.charAt(i);
		}
		return out;
	  }

	  public int parseInt(String value) {
		// Parsing stops at the first non-digit, e.g. "-12ab" gives -12, while "-" and "" give 0.
		if (value == null || value.length() == 0) {
		  return 0;
		}
	
		int i = 0;
		int sign = 1;
	
		if ('-' == value.charAt(0)) {
		  sign = -1;
		  i++;
		}
	
		int n = 0;
	
		for (; i < value.length(); i++) {
		  if (value.charAt(i) < '0' || value.charAt(i) > '9') {
			return sign * n;
		  }
		  n *= 10;
		  n += (value.charAt(i) - 48);
		}
		return sign * n;
	  }
 
}
