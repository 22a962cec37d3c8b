// Stand-in for the host engine that loads the ad-report operations: the running statement and its parameters.
package SelriRex;

import java.util.List;

public class RuntimeContext {
    public final CacheQuery statement;
    public final List<SelectItem> parameters;

    public RuntimeContext(CacheQuery statement, List<SelectItem> parameters) {
        this.statement = statement;
        this.parameters = parameters;
    }
}
