/*
 * Keeps an element tree under a nameless root node. set walks or creates one child per path step
 * and stores text or an attribute on the last node. toString writes each child of the root in
 * insertion order, so several top-level elements can come out. Text and attribute values are
 * escaped, while element and attribute names are written as given.
 */
package SelriRex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an XML document from paths: set("a/b/c", text) sets an element's text, set("a/b@name",
 * value) an attribute. Missing elements are made; names, prefixes included, are taken as they are.
 */
public class XmlPathWriter {
    private static class Node {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        String text = "";

        Node(String name) {
            this.name = name;
        }

        /**
         * Returns the first child with this name or appends a new one, so repeating a path reuses
         * that element and no two siblings made here share a name.
         */
        Node child(String name) {
            for (Node c : children) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
            Node c = new Node(name);
            children.add(c);
            return c;
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attributes.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
            }
            // Text is written before the children, so an element with both comes out as its text
            // followed by its child elements.
            sb.append('>').append(escape(text));
            for (Node c : children) {
                c.write(sb);
            }
            sb.append("</").append(name).append('>');
        }
    }

    private final Node document = new Node("");

    public void set(String path, String value) {
        int at = path.indexOf('@');
        Node node = document;
        // Only the part before the first '@' is split. Empty steps are skipped, so "/a//b" reaches
        // the same node as "a/b".
        for (String step : (at < 0 ? path : path.substring(0, at)).split("/")) {
            if (step.length() > 0) {
                node = node.child(step);
            }
        }
        if (at < 0) {
            node.text = value;
        } else {
            // The attribute name is everything after the first '@'. A path such as "@x" puts the
            // attribute on the root, whose attributes toString never writes.
            node.attributes.put(path.substring(at + 1), value);
        }
    }

    static String escape(String s) {
        // '&' is replaced first so the entities added by the later replacements are not escaped
        // again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Node root : document.children) {
            root.write(sb);
        }
        return sb.toString();
    }
}
