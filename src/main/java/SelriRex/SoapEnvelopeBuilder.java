package SelriRex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extends the WxsReplicator class to allow for the creation of envelope and header elements.
 * 
 *
 */
public class SoapEnvelopeBuilder extends WxsReplicator {

        /**
         * Header and body names and values live in parallel vectors; addHeader and addBody keep
         * their indices aligned.
         */
        private Vector headerNames;
        private Vector headerValues;
        private Vector bodyNames;
        private Vector bodyValues;
        private Hashtable namespaces;
        private XmlPathWriter xmlWriter;
       
        /**
         * Constructor Takes a ReplicationRequest object as an argument.
         * 
         * @param req ReplicationRequest
         * @throws ReplicationException
         */
        public SoapEnvelopeBuilder (ReplicationRequest req) throws ReplicationException 
        {
                super(req);
               
                headerNames = new Vector();
                headerValues = new Vector();
                bodyNames = new Vector();
                bodyValues = new Vector();
                namespaces = new Hashtable();
                xmlWriter = new XmlPathWriter();
        }

       
        /**
         * Allows the addition of default namespace for a SOAP Envelope to the XML document.
         * 
         */
        public void addDefaultNamespaces() 
        {
                namespaces.put("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        }
       
        /**
         * Builds a standard SOAP envelope from the added namespaces, header elements and body elements.
         * 
         * @return String
         * @throws ReplicationException
         */
        public String buildEnvelope() throws ReplicationException 
        {
                // Runs on every build, so a custom 'xmlns:soap' entry is always replaced by the
                // standard envelope namespace.
                addDefaultNamespaces();
                Enumeration e = namespaces.keys();
                String prefix = null;
               
                // Hashtable enumeration order is unspecified, so the namespace attributes may be
                // written in any order.
                while (e.hasMoreElements()) 
                {
                        prefix = (String)e.nextElement();
                        xmlWriter.set("soap:Envelope@" + prefix, (String)namespaces.get(prefix));
                }
               
                for (int i = 0; i < headerNames.size(); i++) 
                {
                        // addHeader("auth:Token", "abc") sets soap:Envelope/soap:Header/auth:Token
                        // to abc. Headers and bodies are written in insertion order.
                        xmlWriter.set("soap:Envelope/soap:Header/" + headerNames.get(i), (String)headerValues.get(i));
                }
               
                for (int i = 0; i < bodyNames.size(); i++) 
                {
                        xmlWriter.set("soap:Envelope/soap:Body/" + bodyNames.get(i), (String)bodyValues.get(i));
                }
                return xmlWriter.toString();
        }

        public void addNamespace(String key, String value) 
        {
                namespaces.put(key, value);
        }
       
        public void addHeader(String name, String value) 
        {
                headerNames.add(name);
                headerValues.add(value);
        }
       
        public void addBody(String name, String value) {
                bodyNames.add(name);
                bodyValues.add(value);
        }
       
        /**
         * <p>Writes a message below the given parent node. </p>
         * 
         * <p>
         * This method is an alias for writeXml.  The advantage of using this method is that
         * the parent can be left blank, in which case "/Envelope" is used.
         * </p>
         * 
         * @param String node       A XPath leading to the element that you want to create.
         * @param Hashtable params  The Hashtable with the fields that will have values.
         * @param String parent     The parent node path, leave blank to use "/Envelope"
         * @throws ReplicationException
         */
        public void writeMessage(String node, Hashtable params, String parent, boolean isQuery) throws ReplicationException 
        {
                if (StringUtils.isNullOrEmpty(parent))
                {
                        parent = "/Envelope";
                }
                writeXml(node, params, parent, isQuery);
        }

        @Override
        public void onNode (String msg) {
                 // Only the first error is kept; once it is set, later nodes are not passed to the
                 // base class.
                 if (error != null) {
                         return;
		}
		try 
		{
			// Any node below a soap:Fault element, matched case-insensitively, becomes a
			// ProcessingException carrying its text. That node still goes to the base class.
			if (currentPath.toString().toLowerCase().contains("/soap:fault/")) 
			{
				error = new ProcessingException("SOAP Fault: "+msg);
			}
		} 
		catch (Exception e) 
		{
			error = e;
		}
		
                 super.onNode (msg);
         }
}
