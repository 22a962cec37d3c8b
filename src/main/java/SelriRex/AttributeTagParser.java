/*
 * Builds a tag handler from a tag's attributes. attr and item become attribute expressions, action
 * is kept as text, and any other attribute name throws. The keyword is fixed to null, and
 * construction fails unless attr or item is present.
 */
package SelriRex;

import java.util.Enumeration;

class AttributeTagParser extends TagHandler
{
	public AttributeTagParser (TagReader reader) throws TagException
	{
		source = reader;

		Enumeration entries = null;

		context = null;

		entries = source.attributes.elements();
		while (entries.hasMoreElements()) {
			TagAttribute xa = (TagAttribute)entries.nextElement();

			String name = xa.getName();
			String value = xa.getValue();
			if (name.equalsIgnoreCase("attr")) {
				attribute = new AttributeExpression(value, source);
			} else if (name.equalsIgnoreCase("action")) {
				action = value;
			} else if (name.equalsIgnoreCase("item")) {
				item = new AttributeExpression(value, source);
			} else {
				throw new TagException("rsb:notexist", "Unknown attribute " + name + ".", source);
			}
		}

		// Set the keyword
		keyword = "null";

		// Either attr or item attribute must be present
		if (attribute == null && item == null)
			throw new TagException("rsb:null", "Attribute \'attr\' must be specified for rsb:null.", source);
	}
}
