// Stand-in for the host engine that loads the ad-report operations: the context an operation runs in. It holds
// the operation's input, connection settings, attributes and services, the report's column rows,
// and the output rows pushed.
package SelriRex;

import java.util.Hashtable;
import java.util.Vector;

public class OperationContext implements PropertyBag {
    public final PropertySet input = new PropertySet();
    public final PropertySet connection = new PropertySet();
    public final Hashtable<String, String> attributes = new Hashtable<String, String>();
    public final Hashtable<String, Object> services = new Hashtable<String, Object>();
    /** What the host lists for the report's columns. */
    public ColumnMetadata[] columns = new ColumnMetadata[0];
    /** Output rows pushed, each a name to value record. */
    public final Vector<PropertySet> outputs = new Vector<PropertySet>();
    private final PropertySet outputRow = new PropertySet();
    private PropertySet output = new PropertySet();
    private RowListener rowListener = null;

    public String getProperty(String name) {
        return input.getAttribute(name);
    }

    public String getInput(String name) {
        return input.getAttribute(name);
    }

    public PropertySet getInput() {
        return input;
    }

    public PropertySet createRequestProperties() {
        return new PropertySet();
    }

    /** The operation's connection properties, as the host hands them on. */
    public PropertySet getProperties() {
        return connection;
    }

    public PropertySet getOutputRow() {
        return outputRow;
    }

    /** The output row becomes the current output and goes to the row listener. */
    public void pushRow() throws ReplicationException {
        output = new PropertySet();
        ColumnMetadata row = outputRow.toRow(output);
        if (rowListener != null) {
            rowListener.processRow(row);
        }
    }

    public void setOutput(String name, String value) {
        output.set(name, value);
    }

    public void pushOutput() {
        outputs.add(output);
        output = new PropertySet();
    }

    public Object getService(String name) {
        return services.get(name);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public void runCommand(AdWordsReportCommand command, PropertySet input) throws ReplicationException {
        command.executeReport(this);
    }

    public void runCommandForEach(AdWordsReportCommand command, PropertySet input, RowListener listener) throws ReplicationException {
        rowListener = listener;
        try {
            command.executeReport(this);
        } finally {
            rowListener = null;
        }
    }

    public ColumnMetadata[] collectRows(ListColumnsCommand command, PropertySet input) {
        return columns;
    }
}
