package SelriRex;

import java.util.List;

/**
 * The SELECT part of a statement: its columns ("*" or names and expressions), the source table
 * and the WHERE condition (null when there is none).
 */
public class SelectStatement {
    public final List<String> columns;
    public final SqlName source;
    public final WhereNode where;

    SelectStatement(List<String> columns, SqlName source, WhereNode where) {
        this.columns = columns;
        this.source = source;
        this.where = where;
    }

    /** Writes the columns, names in brackets ("[Id], [Name]"), * and expressions as they are. */
    public void appendColumns(StringBuilder sb, NameFormat format) {
        // The separator goes before every column except the first.
        for (int i = 0; i < columns.size(); i++) {
            String c = columns.get(i);
            // A column containing '(' counts as an expression and stays unbracketed, so Id,
            // COUNT(*) gives [Id], COUNT(*).
            sb.append(i > 0 ? ", " : "").append(c.equals("*") || c.contains("(") ? c : "[" + c + "]");
        }
    }
}
