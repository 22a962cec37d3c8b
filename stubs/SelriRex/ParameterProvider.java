// Stand-in for the host engine that loads the ad-report operations: the base of query parameter providers: table
// and selectcolumns of the statement, and limit (none here).
package SelriRex;

import java.util.ArrayList;
import java.util.List;

public class ParameterProvider {
    public List<String> getParameterNames() {
        List<String> names = new ArrayList<String>();
        names.add("table");
        names.add("limit");
        names.add("selectcolumns");
        return names;
    }

    public String getParameter(String key, RuntimeContext runtimeContext) throws ReplicationException {
        SelectStatement select = runtimeContext.statement.getSelect();
        if (key.equalsIgnoreCase("table")) {
            return select.source.name;
        }
        if (key.equalsIgnoreCase("selectcolumns")) {
            return String.join(",", select.columns);
        }
        return "";
    }
}
