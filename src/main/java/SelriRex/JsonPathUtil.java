package SelriRex;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Selects values of a JSON document (parsed by org.json) with a path: "$.a.b" names members,
 * "[x]" takes every element of an array, "[n]" one, "[a..]", "[..b]" and "[a..b]" a range
 * (indexes from 0, both ends included). An array the path ends on gives its elements.
 */
class JsonPathUtil {
    /**
     * A step is a member name, with or without a leading dot, or a bracketed part; e.g.
     * "a.b[0..2]" gives a, b and [0..2].
     */
    private static final Pattern STEP = Pattern.compile("\\.?([^.\\[\\]]+)|\\[([^\\]]*)\\]");

    /** The values selected by parameters[1] (all elements when absent) in the JSON of parameters[0]. */
    static Vector selectValues(String[] parameters) throws ReplicationException {
        Vector<Object> nodes = new Vector<Object>();
        try {
            nodes.add(new JSONTokener(parameters[0]).nextValue());
        } catch (Exception e) {
            throw new ProcessingException("Invalid JSON: " + e.getMessage());
        }
        // A missing or null path selects the whole document.
        String path = parameters.length > 1 && parameters[1] != null ? parameters[1].trim() : "";
        // A leading $ is dropped, so paths work with or without it.
        Matcher m = STEP.matcher(path.startsWith("$") ? path.substring(1) : path);
        while (m.find()) {
            Vector<Object> next = new Vector<Object>();
            for (Object node : nodes) {
                // Nodes that are not objects or lack the member are dropped, so a missing name
                // gives no values, not an error.
                if (m.group(1) != null && node instanceof JSONObject && ((JSONObject) node).has(m.group(1))) {
                    next.add(((JSONObject) node).get(m.group(1)));
                } else if (m.group(2) != null && node instanceof JSONArray) {
                    JSONArray array = (JSONArray) node;
                    String range = m.group(2).trim();
                    int from = 0, to = array.length() - 1;
                    if (range.contains("..")) {
                        // -1 keeps an empty end, so "3.." splits into "3" and "".
                        String[] ends = range.split("\\.\\.", -1);
                        from = ends[0].isEmpty() ? 0 : Integer.parseInt(ends[0].trim());
                        // The end is capped at the last index; e.g. [1..9] on 4 elements takes
                        // indexes 1 to 3.
                        to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1].trim()));
                    } else if (!range.equalsIgnoreCase("x")) {
                        // x in any case keeps the whole array; other text is one index.
                        from = to = Integer.parseInt(range);
                    }
                    // A negative start becomes 0; an index past the end selects nothing.
                    for (int i = Math.max(0, from); i <= to && i < array.length(); i++) {
                        next.add(array.get(i));
                    }
                }
            }
            nodes = next;
        }
        Vector values = new Vector();
        for (Object node : nodes) {
            // Only arrays left at the end are flattened, one level; nested arrays come out as
            // their JSON text.
            if (node instanceof JSONArray) {
                for (Object element : (JSONArray) node) {
                    // JSON null becomes Java null; other values become their toString text.
                    values.add(element == JSONObject.NULL ? null : element.toString());
                }
            } else {
                values.add(node == JSONObject.NULL ? null : node.toString());
            }
        }
        return values;
    }
}
