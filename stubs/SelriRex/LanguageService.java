// Stand-in for the host engine that loads the ad-report operations: the query language service, with the
// _query and _connection variables of the running statement.
package SelriRex;

import java.util.Hashtable;

public class LanguageService {
    public final Hashtable<String, ColumnMetadata> variables = new Hashtable<String, ColumnMetadata>();

    public ColumnMetadata getVariable(String name) {
        return variables.get(name);
    }
}
