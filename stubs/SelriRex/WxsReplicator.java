// Stand-in for the host engine that loads the ad-report operations: the base of web-service replicators. It writes
// message fields under a parent path, and walks a reply (parse) with the path of each element in
// currentPath, calling onNode for each text; an error set meanwhile is thrown at the end.
package SelriRex;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class WxsReplicator {
    protected Exception error = null;
    protected StringBuilder currentPath = new StringBuilder();
    protected final XmlPathWriter message = new XmlPathWriter();

    public WxsReplicator(ReplicationRequest request) throws ReplicationException {
    }

    public void onNode(String text) {
    }

    /** Writes each parameter as parent/node/name = value. */
    public void writeXml(String node, Hashtable params, String parent, boolean isQuery) throws ReplicationException {
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            message.set(parent + "/" + node + "/" + name, String.valueOf(params.get(name)));
        }
    }

    public void parse(String xml) throws ReplicationException {
        error = null;
        currentPath.setLength(0);
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                public void startElement(String uri, String local, String qName, Attributes a) {
                    currentPath.append('/').append(qName);
                }

                public void endElement(String uri, String local, String qName) {
                    currentPath.setLength(currentPath.lastIndexOf("/"));
                }

                public void characters(char[] ch, int start, int length) {
                    String text = new String(ch, start, length).trim();
                    if (text.length() > 0) {
                        onNode(text);
                    }
                }
            });
        } catch (Exception e) {
            throw new ReplicationException("WxsReplicator", "Invalid reply: " + e.getMessage());
        }
        if (error != null) {
            throw new ReplicationException("WxsReplicator", error.getMessage());
        }
    }
}
