/*
 * A script function that returns, as formatted text, the smallest numeric value among the nodes a
 * JSON path selects, or null when there is none. getInfo describes its two inputs. computeMin
 * reads the JSON document from the first parameter and passes the whole parameter array to
 * JsonPathUtil.selectValues.
 */
package SelriRex;

import java.util.Iterator;
import java.util.Vector;

public class JsonMinFunction extends ScriptFunction implements InfoProvider {

        public String getInfo() {
                return "<rsb:info title='JSON_MIN(json, jsonpath)' desc='Gets the minimum value in a JSON array within a JSON object. " +
                                "The path to the array is specified in the jsonpath argument. Return value is numeric or null.'>" +
                                "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +
                                "<input name='json' desc='The JSON document to compute.' required='true'/>" +
                                "<input name='jsonpath' desc='The JSONPath used to select the nodes. [x], [2..], [..8] or [1..12] are accepted. [x] selects all nodes.'/>" +
                                "<output desc='Gets the minimum value in a JSON array within a JSON object. The path to the array is specified in the jsonpath argument. Return value is numeric or null.' xsi:type='string'/>" +
                        "</rsb:info>";
        }

        @Override
        public String computeMin(String[] parameters) throws ReplicationException {

                // Only the JSON argument is required; the path argument is optional here.
                if (parameters.length < 1) {
                        throw ErrorFactory.create("JSON_MIN", "You must set at least one parameter.", new Object[0]);
                }

                String json = parameters[0];
                // A null document gives null rather than an error.
                if (json == null) {
                        return null;
                }

                Vector nodes = JsonPathUtil.selectValues(parameters);

                // Double.MAX_VALUE marks that no value has been taken yet. Null or empty node
                // values are skipped, so a selection with no usable values stays at the mark and
                // returns null.
                double retValue = Double.MAX_VALUE;
                Iterator i = nodes.iterator();
                while (i.hasNext()) {
                        String value = (String)i.next();

                        if (!StringUtils.isNullOrEmpty(value)) {
                                try {
                                        double d = StringUtils.parseDouble(value, 0.0);
                                        if (d < retValue) {
                                                retValue = d;
                                        }
                                } catch (Exception e) {
                                        // A failure while parsing any single value aborts the
                                        // whole call, naming that value in the message.
                                        throw new ProcessingException("The value ".concat(value).concat(" is not a numeric."));
                                }
                        }
                }

                if (retValue == Double.MAX_VALUE) {
                        return null;
                }
                return StringUtils.formatDouble(retValue);
        }

}
