/*
 * Turns a cache statement string into a ParsedQuery in two passes: one regular expression splits
 * the text into tokens, then a recursive-descent parser walks them. The parse factory is the only
 * way in. It fills tokens, and the private rule methods move the shared pos cursor through that
 * list, writing the kind, table name and SelectStatement into parsed. Text the tokenizer cannot
 * match, a token a rule does not expect, or a token left over at the end raises
 * ReplicationException.
 */
package SelriRex;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A statement of the cache engine, parsed:
 * <pre>
 * SELECT cols FROM [src] [WHERE cond]
 * CACHE [t] [SELECT cols FROM [src] [WHERE cond]]
 * CACHE [t] GETDELETED FROM [src] [WHERE cond]
 * CACHE [t] ALTER SCHEMA SCHEMA ONLY SELECT cols FROM [src]
 * </pre>
 * cols is * or names and expressions (MIN(col) AS Min); cond joins comparisons with AND, OR and
 * parentheses; names may be in brackets; values are 'text', numbers or @parameters.
 */
public class CacheQuery {
    /**
     * Alternatives are tried in order, so bracketed names and quoted strings win first. The
     * two-character operators come before the single ones, keeping "<=" one token instead of "<"
     * and "="; doubled quotes stay inside a string.
     */
    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(\\[[^\\]]*\\]|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?|[@:]?\\w+|<>|!=|>=|<=|[=<>(),*?])");

    private final String text;
    private final ParsedQuery parsed = new ParsedQuery();
    private final List<String> tokens = new ArrayList<String>();
    /**
     * Index of the next unread token, shared by every rule method.
     */
    private int pos = 0;

    private CacheQuery(String text) {
        this.text = text;
    }

    public static CacheQuery parse(String text) throws ReplicationException {
        CacheQuery q = new CacheQuery(text);
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        // lookingAt anchors at the region start, and moving the region to the last match end walks
        // the matcher through the text one token at a time.
        while (m.lookingAt()) {
            q.tokens.add(m.group(1));
            end = m.end();
            m.region(end, text.length());
        }
        // The loop stops at the first character no alternative matches, and anything but
        // whitespace from there on is an error: "SELECT * FROM t;" fails on ";".
        if (text.substring(end).trim().length() > 0) {
            throw new ReplicationException("CacheQuery", "Syntax error near '" + text.substring(end).trim() + "'.");
        }
        q.statement();
        return q;
    }

    /** The neutral SQL of a statement the cache runs; parsed like any other. */
    public static CacheQuery fromSql(String text, boolean neutral) throws ReplicationException {
        return parse(text);
    }

    public String getText() {
        return text;
    }

    public ParsedQuery getParsed() {
        return parsed;
    }

    public SelectStatement getSelect() {
        return parsed.selectStatement;
    }

    private String peek() {
        // Returns an empty string past the end, so accept and expect simply fail there instead of
        // indexing out of range.
        return pos < tokens.size() ? tokens.get(pos) : "";
    }

    private boolean accept(String word) {
        if (peek().equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws ReplicationException {
        if (!accept(word)) {
            throw new ReplicationException("CacheQuery", "Expected " + word + " but found '" + peek() + "' in: " + text);
        }
    }

    private String name() throws ReplicationException {
        String t = peek();
        if (!t.matches("\\[.*\\]|\\w+")) {
            throw new ReplicationException("CacheQuery", "Expected a name but found '" + t + "' in: " + text);
        }
        pos++;
        // Brackets are removed, so [Order Details] yields Order Details and a plain word yields
        // itself.
        return t.startsWith("[") ? t.substring(1, t.length() - 1) : t;
    }

    private void statement() throws ReplicationException {
        if (accept("CACHE")) {
            parsed.tableName = name();
            parsed.kind = ParsedQuery.CACHE_TABLE;
            // With none of GETDELETED, ALTER or SELECT after the table name, the kind stays
            // CACHE_TABLE and selectStatement is left null.
            if (accept("GETDELETED")) {
                parsed.kind = ParsedQuery.GET_DELETED;
                expect("FROM");
                SqlName source = new SqlName(name());
                parsed.selectStatement = new SelectStatement(List.of("*"), source, accept("WHERE") ? or() : null);
            } else if (accept("ALTER")) {
                expect("SCHEMA");
                // SCHEMA is expected twice, matching the written form ALTER SCHEMA SCHEMA ONLY
                // SELECT.
                expect("SCHEMA");
                expect("ONLY");
                expect("SELECT");
                parsed.kind = ParsedQuery.ALTER_SCHEMA;
                parsed.selectStatement = select();
            } else if (accept("SELECT")) {
                parsed.kind = ParsedQuery.CACHE_SELECT;
                parsed.selectStatement = select();
            }
        } else {
            expect("SELECT");
            parsed.selectStatement = select();
        }
        // Every token must be consumed, so "SELECT * FROM t x" fails on x.
        if (pos < tokens.size()) {
            throw new ReplicationException("CacheQuery", "Unexpected '" + peek() + "' in: " + text);
        }
    }

    private SelectStatement select() throws ReplicationException {
        List<String> columns = new ArrayList<String>();
        do {
            if (accept("*")) {
                columns.add("*");
                continue;
            }
            String column = name();
            if (accept("(")) {
                // An aggregate's argument is rebracketed, so MIN(Price) AS Min is stored as
                // "MIN([Price]) AS Min".
                column += "(" + (accept("*") ? "*" : "[" + name() + "]") + ")";
                expect(")");
            }
            if (accept("AS")) {
                column += " AS " + name();
            }
            columns.add(column);
        } while (accept(","));
        expect("FROM");
        SqlName source = new SqlName(name());
        return new SelectStatement(columns, source, accept("WHERE") ? or() : null);
    }

    /**
     * OR is parsed above AND, so AND binds tighter: "a = 1 OR b = 2 AND c = 3" becomes Or(a = 1,
     * And(b = 2, c = 3)), and repeated operators fold to the left.
     */
    private WhereNode or() throws ReplicationException {
        WhereNode node = and();
        while (accept("OR")) {
            node = new LogicalNode(LogicalOperator.Or, node, and());
        }
        return node;
    }

    private WhereNode and() throws ReplicationException {
        WhereNode node = comparison();
        while (accept("AND")) {
            node = new LogicalNode(LogicalOperator.And, node, comparison());
        }
        return node;
    }

    private WhereNode comparison() throws ReplicationException {
        // A parenthesis restarts at or(), so grouping overrides that precedence.
        if (accept("(")) {
            WhereNode node = or();
            expect(")");
            return node;
        }
        SqlName column = new SqlName(name());
        String op = accept("NOT") ? "NOT " : "";
        if (accept("IN")) {
            expect("(");
            Vector<ValueNode> values = new Vector<ValueNode>();
            do {
                values.add(value());
            } while (accept(","));
            expect(")");
            return new ComparisonNode(op + "IN", column, new ValueList(values));
        }
        if (accept("LIKE")) {
            return new ComparisonNode(op + "LIKE", column, value());
        }
        String t = peek();
        // NOT is accepted only before IN or LIKE, so "a NOT = 1" is rejected here.
        if (op.length() > 0 || !t.matches("=|<>|!=|<|<=|>|>=")) {
            throw new ReplicationException("CacheQuery", "Expected a comparison but found '" + t + "' in: " + text);
        }
        pos++;
        return new ComparisonNode(t, column, value());
    }

    private ValueNode value() throws ReplicationException {
        String t = peek();
        // The cursor moves before the token is checked; an unknown token still ends in the
        // exception below.
        pos++;
        if (t.startsWith("'")) {
            return new ValueNode(t.substring(1, t.length() - 1).replace("''", "'"), false);
        }
        if (t.matches("-?\\d+(\\.\\d+)?")) {
            // A number with a dot becomes a Double and any other a Long: 2.5 gives Double 2.5, -3
            // gives Long -3.
            return new ValueNode(t.contains(".") ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t), false);
        }
        if (t.startsWith("@") || t.startsWith(":") || t.equals("?")) {
            // Parameters keep their @, : or ? marker and are flagged true, which sets them apart
            // from literal values.
            return new ValueNode(t, true);
        }
        throw new ReplicationException("CacheQuery", "Expected a value but found '" + t + "' in: " + text);
    }
}
