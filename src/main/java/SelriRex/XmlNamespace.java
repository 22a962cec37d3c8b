/*
 * Holds one namespace declaration as a URI, a prefix and an explicit flag, with accessors for
 * each. Comparing with a String tests it against the URI, while other objects use ListItem's
 * equality, which `hashCode` follows too.
 */
package SelriRex;

/**
 * Store a XML namespace attribute.
 */
public class XmlNamespace extends ListItem {
  private String uri;
  private String prefix;
  private boolean explicit;

  public XmlNamespace() {
    this("", "");
  }
  
  public XmlNamespace(String uri, String prefix) {
    this.uri = uri;
    this.prefix = prefix;
  }
  
  public String getUri() {
    return uri;
  }
  
  public String getPrefix() {
    return prefix;
  }
  
  public boolean isExplicit() {
    return explicit;
  }
  
  public void setUri(String s) {
    uri = s;
  }
  
  public void setPrefix(String s) {
    prefix = s;
  }
  
  public void setExplicit(boolean b) {
    explicit = b;
  }
  
  @Override
  public boolean equals(Object other) {
    // In both branches the string is compared with the URI, since the prefix is added to both
    // sides.
    if(other instanceof String) {
      String ouri = (String)other;
      if (ouri.indexOf(':') > 0) {
        return (prefix + ":" + ouri).equals(prefix + ":" + uri);
      } else {
        return ouri.equals(uri);
      }
    } else {
      return super.equals(other);
    }
  }
  
  @Override
  public int hashCode() {
    return super.hashCode();
  }
  
  @Override
  public String toString() {
    StringBuffer stringOut = new StringBuffer();
    stringOut.append("xmlns");
    // A prefix of "xmlns" renders as the default declaration: uri "u" gives `xmlns="u"`, while
    // prefix "a" gives `xmlns:a="u"`.
    if (!prefix.equals("xmlns")) {
      stringOut.append(":" + prefix);
    }
    stringOut.append("=\"" + uri + "\"");
    return stringOut.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  
  /**
   * Check whether the input namespace uri matches this namespace uri.
   * @param namespaceuri namespace uri to check
   * @return true if the uri matches
   */
  public boolean matchesUri(String namespaceuri) {
    // Delegates to PatternMatcher with this namespace's URI as the first argument.
    return PatternMatcher.matches(uri, namespaceuri);
  }
}
