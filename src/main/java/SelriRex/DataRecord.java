package SelriRex;

import java.util.LinkedHashMap;

/**
 * One replicated row: its values by column name, in column order.
 */
class DataRecord {
	/**
	 * Insertion order is column order; a repeated name replaces the value and keeps its place.
	 */
	final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
}
