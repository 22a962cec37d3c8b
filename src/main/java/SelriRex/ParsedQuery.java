package SelriRex;

/**
 * A parsed statement: its kind, the cached table of a CACHE statement, its SELECT (or, for
 * GETDELETED, the source and condition) and the replication flags.
 */
public class ParsedQuery {
    /**
     * The kinds are plain ints; kind starts as SELECT.
     */
    public static final int SELECT = 0, CACHE_SELECT = 1, GET_DELETED = 2, ALTER_SCHEMA = 3, CACHE_TABLE = 4;

    public int kind = SELECT;
    public String tableName = null;
    public SelectStatement selectStatement = null;
    /**
     * All flags start false.
     */
    public boolean replicateInserts = false;
    public boolean replicateUpdates = false;
    public boolean replicateExisting = false;
    public boolean skipDeleted = false;
}
