package SelriRex;

import java.util.Vector;

/**
 * Reads delimited text: fields may be in double quotes (with "" for a quote); empty lines and a
 * carriage return before the row separator are skipped. With a header row, the first row gives
 * the headers and the rows read are the data rows.
 */
public class CsvParser {
	private final String text;
	private final String fieldSeparator;
	private final String rowSeparator;
	private final boolean headerRow;
	private Vector headers = new Vector();

	public CsvParser(String text, String fieldSeparator, String rowSeparator, boolean headerRow) {
		this.text = text;
		this.fieldSeparator = fieldSeparator;
		this.rowSeparator = rowSeparator;
		this.headerRow = headerRow;
	}

	public void setHeaders(Vector value) {
		headers = value;
	}

	public Vector getHeaders() {
		return headers;
	}

	/** The index of the first data row among the rows read. */
	public int getDataStart() {
		// Always 0, because readRows removes the header row before start is applied.
		return 0;
	}

	/** count rows from start (-1 for all), each a Vector of String fields. */
	public Vector readRows(int start, int count) {
		Vector rows = new Vector();
		Vector<String> row = new Vector<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		// Runs one past the end so the last row is closed without a trailing separator.
		for (int i = 0; i <= text.length(); i++) {
			if (i < text.length() && quoted) {
				// Inside quotes, "" is one quote and skips a character; a lone quote ends the
				// quoting.
				if (text.charAt(i) == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (text.charAt(i) == '"') {
					quoted = false;
				} else {
					field.append(text.charAt(i));
				}
			} else if (i < text.length() && text.charAt(i) == '"') {
				quoted = true;
			} else if (i < text.length() && text.startsWith(fieldSeparator, i)) {
				row.add(field.toString());
				field.setLength(0);
				i += fieldSeparator.length() - 1;
			} else if (i == text.length() || text.startsWith(rowSeparator, i)) {
				// Drops one trailing '\r', so "\r\n" lines split on "\n" give clean last fields.
				if (field.length() > 0 && field.charAt(field.length() - 1) == '\r') {
					field.setLength(field.length() - 1);
				}
				row.add(field.toString());
				field.setLength(0);
				// A row of one empty field is an empty line and is skipped; "," gives two empty
				// fields and is kept.
				if (row.size() > 1 || row.get(0).length() > 0) {
					rows.add(row);
				}
				row = new Vector<String>();
				i += rowSeparator.length() - 1;
			} else {
				field.append(text.charAt(i));
			}
		}
		// The header row is taken out before start counts; the current headers Vector is cleared
		// and filled in place.
		if (headerRow && !rows.isEmpty()) {
			headers.clear();
			headers.addAll((Vector) rows.remove(0));
		}
		Vector result = new Vector();
		// Example: with 5 data rows, start 2 and count 2 give rows 2 and 3; count -1 gives rows 2
		// to 4.
		for (int i = start; i < rows.size() && (count < 0 || result.size() < count); i++) {
			result.add(rows.get(i));
		}
		return result;
	}
}
