// Stand-in for the host engine that loads the ad-report operations: finds a parameter value by its name (@name).
package SelriRex;

import java.util.List;

public class ParameterLookup {
    public static SelectItem find(List<SelectItem> parameters, Object literal) {
        for (SelectItem item : parameters) {
            if (("@" + item.name).equalsIgnoreCase(String.valueOf(literal))) {
                return item;
            }
        }
        return null;
    }
}
