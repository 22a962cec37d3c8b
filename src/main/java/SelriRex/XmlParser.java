package SelriRex;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * A lenient XML parser (jsoup's XML mode: unquoted attributes are accepted) with simple paths:
 * "/" is the document, "/a/b" the first child named b of the root a (names compared without
 * their prefixes and case), "/[n]" the n-th child element, counted from 1.
 */
public class XmlParser implements XmlNavigator {
    private final Object caller;
    private boolean alignCase = false;
    private boolean normalize = false;
    private Document document = Document.createShell("");
    private Element current = null;

    public XmlParser(Object caller, Object owner) {
        this.caller = caller;
    }

    public void setAlignCase(boolean value) {
        alignCase = value;
    }

    /** Text is trimmed; white space inside it is kept. */
    public void setNormalize(boolean value) {
        normalize = value;
    }

    public void parse(String xml) {
        document = Jsoup.parse(xml, "", Parser.xmlParser());
        // A new parse clears the current element, so call setXPath before reading.
        current = null;
    }

    private Element find(String xpath) {
        if (xpath.equals("/")) {
            // "/" gives the root element, not the document node.
            return document.children().isEmpty() ? null : document.child(0);
        }
        Element node = null;
        // One leading slash is dropped, so "a/b" and "/a/b" are the same path.
        for (String step : xpath.substring(xpath.startsWith("/") ? 1 : 0).split("/")) {
            java.util.List<Element> children = node == null ? document.children() : node.children();
            node = null;
            if (step.startsWith("[")) {
                // The step must read [n]. [0] or a position past the end finds nothing, and other
                // text throws NumberFormatException.
                int n = Integer.parseInt(step.substring(1, step.length() - 1));
                node = n >= 1 && n <= children.size() ? children.get(n - 1) : null;
            } else {
                // Prefixes are stripped on both sides, so d:href matches D:href and href.
                String local = step.substring(step.indexOf(':') + 1);
                for (Element child : children) {
                    String name = child.tagName();
                    if (name.substring(name.indexOf(':') + 1).equalsIgnoreCase(local)) {
                        node = child;
                        // The first match wins. Later siblings of the same name are reached only
                        // by [n] position.
                        break;
                    }
                }
            }
            if (node == null) {
                return null;
            }
        }
        return node;
    }

    public boolean hasXPath(String xpath) {
        return find(xpath) != null;
    }

    public void setXPath(String xpath) {
        Element node = find(xpath);
        if (node == null) {
            throw new XmlNavigatorException(301, "No element at " + xpath + ".");
        }
        current = node;
    }

    public String getElementName() {
        return current.tagName();
    }

    public int getChildCount() {
        return current.children().size();
    }

    public String getText() {
        // wholeText joins the text of all descendants, keeping white space.
        String text = current.wholeText();
        return normalize ? text.trim() : text;
    }

    /** The attribute's value, "" when it is absent. */
    public String getAttribute(String name) {
        return current.attr(name);
    }

    /** The current element. */
    Element element() {
        return current;
    }

    public String getXmlText() {
        return current.outerHtml();
    }
}
