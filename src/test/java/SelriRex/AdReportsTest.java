/*
 * Exercises the report operations end to end against a local AdReportService, whose URL is written
 * into the static AdWordsConnector.REPORT_URL before any test runs. The host helper builds a
 * connection context, and report additionally fills the _query variable from AdWordsFilterParser
 * parameters before running AdWordsReportOperation. Several tests read service.lastRequest, the
 * last request body the service received, to check the XML sent. connectionTimeout swaps
 * REPORT_URL and restores it in finally so later tests still reach the service. The remaining
 * tests cover smaller pieces on their own: JSON minimum, SOAP envelope building, message
 * serialization, response targets and attribute tag parsing.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ad-report operations, run by the host stand-in against the stand-in report service. */
class AdReportsTest {
    /**
     * Shared by every test and stopped once in stop. lastRequest is overwritten by each call that
     * reaches it.
     */
    static AdReportService service;

    @BeforeAll
    static void start() throws Exception {
        service = new AdReportService();
        // Rows carry awkward values on purpose: a quoted name with a comma, "<10" and "> 5"
        // counts, a "--" cost, percent and "x" suffixes. reportRows expects them as 10, 5, null
        // and plain numbers. Row 103 fails the LIKE 'Spring%' filter, and row 104 is dated after
        // the EndDate used there, and neither is expected in the output.
        service.addReport("CAMPAIGN_PERFORMANCE_REPORT", "CampaignId,CampaignName,Status,Cost,Ctr,Impressions,Clicks,Date\n"
            + "101,\"Spring, 2015\",enabled,1500000,12.34%,<10,5,2015-03-02\n"
            + "102,Spring sale,paused,--,<10%,1200,0,2015-03-03\n"
            + "103,Summer,enabled,9000000,1%,300,2,2015-03-04\n"
            + "104,Spring late,enabled,7000000,1%,10,1,2015-04-01\n"
            + "105,Spring x,enabled,42,3.5x,> 5,1,2015-03-05\n");
        // The cost "12ab" exists only to trigger the money parse error checked in reportErrors.
        service.addReport("AD_PERFORMANCE_REPORT", "CampaignId,Cost\n1,12ab\n");
        AdWordsConnector.REPORT_URL = service.url();
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    static OperationContext host(String token) {
        OperationContext ctx = new OperationContext();
        // A null token leaves oauthaccesstoken unset, which testConnection uses to get the
        // missing-token error before any request is sent.
        if (token != null)
            ctx.connection.set("oauthaccesstoken", token);
        ctx.connection.set("developertoken", "dev");
        ctx.connection.set("clientcustomerid", "123-456-7890");
        ctx.connection.set("apiversion", "v201809");
        return ctx;
    }

    static ColumnMetadata column(String name, String type, String values) {
        ColumnMetadata c = new ColumnMetadata();
        c.setValue("ColumnName", name);
        c.setValue("other:displayname", name);
        c.setValue("other:internaltype", type);
        // Status lists its allowed values in upper case, and reportRows expects the lower-case
        // service values back in that form, for example "enabled" as "ENABLED".
        c.setValue("values", values);
        return c;
    }

    /** The host's run of GetAdWordsReportData: the _query row filled from the filter parser. */
    static OperationContext report(String reportType, String sql, String limit, SelectItem... params) throws Exception {
        OperationContext ctx = host("token");
        ctx.attributes.put("reportType", reportType);
        // Foo is declared here but rejected by the service, giving the HTTP 400 in
        // serviceErrorReachesCaller. Bar is not declared at all, giving "Unrecognized column Bar."
        // in reportErrors.
        ctx.columns = new ColumnMetadata[] {column("CampaignId", "long", null), column("CampaignName", "string", null),
            column("Status", "string", "ENABLED,PAUSED,REMOVED"), column("Cost", "money", null),
            column("Ctr", "double", null), column("Impressions", "long", null), column("Foo", "string", null)};
        LanguageService ls = new LanguageService();
        ColumnMetadata query = new ColumnMetadata();
        AdWordsFilterParser parser = new AdWordsFilterParser();
        RuntimeContext rc = new RuntimeContext(CacheQuery.parse(sql), List.of(params));
        // Each parameter the parser names is computed from the parsed SQL and its @ parameters and
        // stored on the _query row, where the operation reads it.
        for (String name : parser.getParameterNames())
            query.setValue(name, parser.getParameter(name, rc));
        // With "0" reportRows gets all three matching rows. With "2" it gets two, so "0" means no
        // limit.
        query.setValue("limit", limit);
        ls.variables.put("_query", query);
        ls.variables.put("_connection", new ColumnMetadata());
        ctx.services.put("language.service", ls);
        new AdWordsReportOperation().execute(ctx);
        return ctx;
    }

    static String row(PropertySet row, String... names) {
        StringBuilder sb = new StringBuilder();
        for (String name : names)
            sb.append(sb.length() > 0 ? "|" : "").append(row.getAttribute(name));
        return sb.toString();
    }

    @Test
    void testConnection() throws Exception {
        OperationContext ctx = host("token");
        new GoogleAdWordsTestConnection().execute(ctx);
        assertEquals(1, ctx.outputs.size());
        assertEquals("true", ctx.outputs.get(0).getAttribute("success"));
        // The connection test is expected to send a report request carrying a Clicks LESS_THAN
        // predicate.
        assertTrue(service.lastRequest.contains("<fields>Clicks</fields><predicates><field>Clicks</field><operator>LESS_THAN</operator>"));

        // Cleared so assertNull below proves that no request went out when the token is missing.
        service.lastRequest = null;
        ReplicationException e = assertThrows(ReplicationException.class, () -> new GoogleAdWordsTestConnection().execute(host(null)));
        assertEquals("An OAuth Access Token must be set to retrieve data from Google AdWords.", e.getMessage());
        assertNull(service.lastRequest);
    }

    @Test
    void reportRows() throws Exception {
        String sql = "SELECT CampaignId, CampaignName, Status, Cost, Ctr, Impressions FROM [CAMPAIGN_PERFORMANCE_REPORT] "
            + "WHERE CampaignName LIKE 'Spring%' AND Status IN ('enabled', @status) AND StartDate = '2015-03-01' AND EndDate = @end";
        // The date range mixes a literal StartDate with an @end parameter, and Status IN mixes a
        // literal with @status. Both dates reach the request in yyyyMMdd form: 20150301 to
        // 20150307.
        OperationContext ctx = report("CAMPAIGN_PERFORMANCE_REPORT", sql, "0", new SelectItem("status", "paused"), new SelectItem("end", "2015-03-07"));
        assertTrue(service.lastRequest.contains("<dateRange><min>20150301</min><max>20150307</max></dateRange></selector>"
            + "<reportName>Custom CAMPAIGN_PERFORMANCE_REPORT</reportName>"));
        assertEquals(3, ctx.outputs.size());
        String[] names = {"campaignid", "campaignname", "status", "cost", "ctr", "impressions"};
        // Cost is expected in millionths with six decimals: 1500000 gives 1.500000 and 42 gives
        // 0.000042. "12.34%" becomes 12.34 and "<10" becomes 10.
        assertEquals("101|Spring, 2015|ENABLED|1.500000|12.34|10", row(ctx.outputs.get(0), names));
        assertEquals("102|Spring sale|PAUSED|null|10|1200", row(ctx.outputs.get(1), names));
        assertEquals("105|Spring x|ENABLED|0.000042|3.5|5", row(ctx.outputs.get(2), names));

        assertEquals(2, report("CAMPAIGN_PERFORMANCE_REPORT", sql, "2", new SelectItem("status", "paused"), new SelectItem("end", "2015-03-07")).outputs.size());
    }

    @Test
    void connectionTimeout() throws Exception {
        // The socket is bound with a backlog of one and never accepted, so the request gets no
        // reply. With a 2-second connection timeout the command must fail with
        // ReplicationException inside the 8-second limit; hitting that limit fails the test
        // instead.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            AdWordsConnector.REPORT_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/report";
            OperationContext ctx = host("token");
            ctx.connection.set("timeout", "2");
            assertThrows(ReplicationException.class, () -> assertTimeoutPreemptively(java.time.Duration.ofSeconds(8),
                () -> new GoogleAdWordsTestConnection().execute(ctx)));
        } finally {
            // Restores the service URL even if the assertions above fail.
            AdWordsConnector.REPORT_URL = service.url();
        }
    }

    @Test
    void logFile() throws Exception {
        OperationContext ctx = host("token");
        // The log is expected to hold the form-encoded request and the unzipped CSV response, with
        // CRLF after the label.
        ctx.connection.set("logfile", Tools.dir().resolve("ad.log").toString());
        new GoogleAdWordsTestConnection().execute(ctx);
        String log = Files.readString(Tools.dir().resolve("ad.log"));
        assertTrue(log.contains("Request: __rdxml=<reportDefinition") && log.contains("Unzipped response:\r\n\"Custom CAMPAIGN"), log);
    }

    @Test
    void testFileReplacesRequest() throws Exception {
        // The CSV has a title line, a header, one data row and a Total row. Only the data row is
        // expected to come out, with "1500000" as 1.500000 and ">90%" as 90.
        Files.writeString(Tools.dir().resolve("report.csv"), "\"Custom\"\nCost,Ctr\n1500000,>90%\nTotal,--\n");
        OperationContext ctx = new OperationContext();
        ctx.input.set("apiversion", "v1");
        ctx.input.set("selectColumns", "Cost,Ctr");
        ctx.input.set("selectTypes", "money,double");
        // __httptestfile points the command at the local CSV, so no token or client id is set in
        // this context.
        ctx.input.set("__httptestfile", Tools.dir().resolve("report.csv").toString());
        java.util.Vector<String> rows = new java.util.Vector<>();
        // A synchronized Vector collects the rows because the callback's calling thread is not
        // known here.
        ctx.runCommandForEach(new AdWordsReportCommand(), ctx.input, row -> rows.add(row.getValue("cost") + " " + row.getValue("ctr")));
        assertEquals("[1.500000 90]", rows.toString());

        // the host reads the command's schema as XML
        org.w3c.dom.NodeList inputs = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new org.xml.sax.InputSource(new java.io.StringReader(new AdWordsReportCommand().getInfo()))).getElementsByTagName("input");
        assertEquals("The proxy server's SSL type.", ((org.w3c.dom.Element) inputs.item(inputs.getLength() - 3)).getAttribute("desc"));
    }

    @Test
    void reportErrors() throws Exception {
        String from = "SELECT CampaignId FROM [CAMPAIGN_PERFORMANCE_REPORT]";
        ReplicationException e = assertThrows(ReplicationException.class, () -> report("", from, "0"));
        assertEquals("Report Type not specified.", e.getMessage());
        // A StartDate without an EndDate is rejected, as is an unparseable date even when both are
        // present.
        e = assertThrows(ReplicationException.class, () -> report("CAMPAIGN_PERFORMANCE_REPORT", from + " WHERE StartDate = '2015-03-01'", "0"));
        assertEquals("Both StartDate and EndDate must be set to use a date range.", e.getMessage());
        e = assertThrows(ReplicationException.class, () -> report("CAMPAIGN_PERFORMANCE_REPORT", from + " WHERE StartDate = 'soon' AND EndDate = '2015-03-07'", "0"));
        assertEquals("The StartDate soon could not be parsed.", e.getMessage());
        e = assertThrows(ReplicationException.class, () -> report("CAMPAIGN_PERFORMANCE_REPORT", "SELECT Bar FROM [CAMPAIGN_PERFORMANCE_REPORT]", "0"));
        assertEquals("Unrecognized column Bar.", e.getMessage());
        e = assertThrows(ReplicationException.class, () -> report("AD_PERFORMANCE_REPORT", "SELECT CampaignId, Cost FROM [AD_PERFORMANCE_REPORT]", "0"));
        assertEquals("Error parsing money value 12ab", e.getMessage());
    }

    @Test
    void serviceErrorReachesCaller() {
        ReplicationException e = assertThrows(ReplicationException.class,
            () -> report("CAMPAIGN_PERFORMANCE_REPORT", "SELECT CampaignId, Foo FROM [CAMPAIGN_PERFORMANCE_REPORT]", "0"));
        // source identifies the origin of the error. The message carries the HTTP status, the
        // service's error type and the offending field.
        assertEquals("Google AdWords Error", e.source);
        assertEquals("HTTP 400 ReportDefinitionError.INVALID_FIELD_NAME_FOR_REPORT: Foo", e.getMessage());
        // A body that is not XML still produces an exception, with the raw text after
        // UNKNOWN_ERROR.
        e = assertThrows(ReplicationException.class, () -> new AdWordsConnector().handleErrorResponse("not xml", host("t")));
        assertEquals("UNKNOWN_ERROR: not xml", e.getMessage());
    }

    static String filter(String where, String key) throws Exception {
        RuntimeContext rc = new RuntimeContext(CacheQuery.parse("SELECT * FROM [R] WHERE " + where), List.of(new SelectItem("p", "x")));
        return new AdWordsFilterParser().getParameter(key, rc);
    }

    @Test
    void filterParser() throws Exception {
        // LIKE '%ab%' maps to CONTAINS_IGNORE_CASE with the wildcards removed. NOT LIKE with no
        // wildcard maps to NOT_EQUALS, and NOT IN writes one values element per item. The
        // StartDate condition is left out of the filter.
        assertEquals("<predicates><field>Clicks</field><operator>LESS_THAN</operator><values>5</values></predicates>"
            + "<predicates><field>Name</field><operator>CONTAINS_IGNORE_CASE</operator><values>ab</values></predicates>"
            + "<predicates><field>Name</field><operator>NOT_EQUALS</operator><values>x</values></predicates>"
            + "<predicates><field>Id</field><operator>NOT_IN</operator><values>1</values><values>x</values></predicates>",
            filter("Clicks < 5 AND Name LIKE '%ab%' AND Name NOT LIKE @p AND Id NOT IN (1, @p) AND StartDate = '2015-03-01'", "AdWordsFilter"));
        // The date comes back exactly as written in the query, and table gives the name without
        // brackets.
        assertEquals("2015-03-01", filter("Clicks < 5 AND StartDate = '2015-03-01'", "AdWordsStartDate"));
        assertEquals("R", filter("Clicks < 5", "table"));
        // Filter values are XML-escaped inside the values element.
        assertEquals("<predicates><field>Name</field><operator>EQUALS</operator><values>a &amp; &lt;b&gt;</values></predicates>",
            filter("Name = 'a & <b>'", "AdWordsFilter"));
    }

    @Test
    void filterParserErrors() {
        // Each case holds the WHERE clause, the parameter requested and the expected message. The
        // clause is also passed as the failure message so a failing case can be identified.
        String[][] cases = {
            {"A = 1 OR B = 2", "AdWordsFilter", "The OR operator is not supported by the Google AdWords API."},
            {"Name LIKE '%ab'", "AdWordsFilter", "Ends-with filtering is not supported by the Google AdWords API for LIKE."},
            {"Name NOT LIKE 'ab%'", "AdWordsFilter", "Starts-with filtering is not supported by the Google AdWords API for NOT LIKE."},
            {"StartDate > '2015-03-01'", "AdWordsStartDate", "Operator not supported in WHERE clause: > for column startdate."},
            {"StartDate = '2015-03-01' AND StartDate = '2015-03-02'", "AdWordsStartDate", "StartDate and EndDate accept a single value."}};
        for (String[] c : cases) {
            ReplicationException e = assertThrows(ReplicationException.class, () -> filter(c[0], c[1]), c[0]);
            assertEquals(c[2], e.getMessage());
        }
    }

    @Test
    void queryListener() {
        DriverSession session = new DriverSession();
        AdWordsQueryListener provider = new AdWordsQueryListener(session);
        DependentColumn column = new DependentColumn(new DependencyKey("CampaignId"));
        // Before anything is published for the query and column, getEntries returns null.
        assertNull(provider.getEntries("q", column));
        // A one-element array lets the lambda store its argument, since captured locals must be
        // effectively final.
        ColumnMetadata[][] heard = new ColumnMetadata[1][];
        provider.registerListener("q", column, entries -> heard[0] = entries);
        java.util.Vector values = new java.util.Vector(List.of(column("A", "string", null), column("B", "string", null)));
        // Publishing through the session's registry under the matching key is expected to both
        // call the listener and make the entries available from getEntries.
        session.entryRegistry.publish("q", new DependencyKey("CampaignId"), values);
        assertEquals(2, heard[0].length);
        assertEquals("B", provider.getEntries("q", column)[1].getValue("ColumnName"));
    }

    @Test
    void jsonMin() throws Exception {
        JsonMinFunction f = new JsonMinFunction();
        String json = "{\"a\":{\"b\":[5, \"3.5\", 7, -2, null]}}";
        // "[x]" takes every element. The string "3.5" counts as a number, null is passed over
        // without error, and the minimum is -2.
        assertEquals("-2", f.computeMin(new String[] {json, "$.a.b[x]"}));
        assertEquals("3.5", f.computeMin(new String[] {json, "$.a.b[1..2]"}));
        // A null document and an empty selection both give null rather than an error.
        assertNull(f.computeMin(new String[] {null, "$.a"}));
        assertNull(f.computeMin(new String[] {"{\"a\":[]}", "$.a[x]"}));
        // A non-numeric string among the values raises an error that names it.
        ReplicationException e = assertThrows(ReplicationException.class, () -> f.computeMin(new String[] {"[1, \"abc\"]", "[x]"}));
        assertEquals("The value abc is not a numeric.", e.getMessage());
    }

    @Test
    void soapEnvelope() throws Exception {
        // The envelope is read back with a DOM parser to check the result is well-formed XML.
        SoapEnvelopeBuilder b = new SoapEnvelopeBuilder(new ReplicationRequest());
        b.addNamespace("xmlns:ns", "urn:x");
        b.addHeader("ns:Token", "a<b");
        b.addBody("ns:Get/ns:Id", "1");
        org.w3c.dom.Element env = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new org.xml.sax.InputSource(new java.io.StringReader(b.buildEnvelope()))).getDocumentElement();
        assertEquals("soap:Envelope", env.getTagName());
        assertEquals("http://schemas.xmlsoap.org/soap/envelope/", env.getAttribute("xmlns:soap"));
        assertEquals("urn:x", env.getAttribute("xmlns:ns"));
        // The header text "a<b" must come back unchanged after parsing, so it was escaped when
        // written.
        assertEquals("a<b", env.getElementsByTagName("ns:Token").item(0).getTextContent());
        // The body path "ns:Get/ns:Id" is expected to nest Id inside Get inside soap:Body.
        assertEquals("soap:Body", env.getElementsByTagName("ns:Id").item(0).getParentNode().getParentNode().getNodeName());

        String reply = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body>%s</soap:Body></soap:Envelope>";
        // A normal body parses without error, while a soap:Fault becomes an exception carrying its
        // faultstring.
        b.parse(String.format(reply, "<ns:R xmlns:ns='urn:x'>ok</ns:R>"));
        ReplicationException e = assertThrows(ReplicationException.class,
            () -> b.parse(String.format(reply, "<soap:Fault><faultstring>Bad id</faultstring></soap:Fault>")));
        assertEquals("SOAP Fault: Bad id", e.getMessage());
    }

    @Test
    void messageSerializer() throws Exception {
        SoapMessageSerializer m = new SoapMessageSerializer();
        m.headerPart.bytes = new byte[] {1, 2};
        m.bodyPart.bytes = new byte[] {3};
        Asn1Buffer out = new Asn1Buffer();
        m.encode(out);
        byte[] der = out.toByteArray();
        // The encoding is compared byte for byte. Decoding it must then consume exactly that many
        // bytes and restore both parts, with the trailer also marked valid.
        assertEquals("3009040201020401030400", java.util.HexFormat.of().formatHex(der));
        SoapMessageSerializer back = new SoapMessageSerializer();
        assertEquals(der.length, back.decode(der, 0));
        assertTrue(back.valid && back.trailerPart.valid);
        assertArrayEquals(new byte[] {1, 2}, back.headerPart.bytes);
        assertArrayEquals(new byte[] {3}, back.bodyPart.bytes);
    }

    @Test
    void responseTarget() throws Exception {
        RequestScope scope = new RequestScope();
        // The target's properties are expected to write into this scope's response, which is read
        // back through scope.getResponse below.
        RequestScopes.set(scope);
        Files.writeString(Tools.dir().resolve("page.txt"), "hello");
        Target t = new ResponseTarget(new ExecutionContext(Tools.dir().toString())).createTarget("x", false);
        CustomTarget r = (CustomTarget) t;
        r.setProperty("statuscode", "404");
        r.setProperty("statusdescription", "Gone");
        r.setProperty("header:X-Test", "1");
        r.setProperty("buffer", "false");
        // writefile reads page.txt relative to the directory given to ExecutionContext, and its
        // contents become the response body at once, as the next assertion shows.
        r.setProperty("writefile", "page.txt");
        ScriptResponse s = scope.getResponse();
        assertEquals("404 Gone 1 hello", s.statusCode + " " + s.statusDescription + " " + s.headers.get("X-Test") + " " + s.body);
        assertEquals("false", r.getProperty("buffer", false));
        // Setting redirect is expected to switch the status to 302 and expose the URL as
        // _response:redirect.
        r.setProperty("redirect", "http://127.0.0.1/next");
        assertEquals("http://127.0.0.1/next", r.getProperty("_response:redirect", false));
        assertEquals(302, s.statusCode);
        // A missing file fails with the property name as the error source.
        ReplicationException e = assertThrows(ReplicationException.class, () -> r.setProperty("writefile", "missing.txt"));
        assertEquals("_response.writefile", e.source);
    }

    @Test
    void attributeTagParser() throws Exception {
        TagReader reader = new TagReader();
        reader.attributes.add(new TagAttribute("attr", "x"));
        reader.attributes.add(new TagAttribute("ACTION", "set"));
        AttributeTagParser p = new AttributeTagParser(reader);
        // ACTION is matched despite its case. keyword stays null when no such attribute is given.
        assertEquals("x set null", p.attribute.expression + " " + p.action + " " + p.keyword);
        reader.attributes.add(new TagAttribute("foo", "1"));
        TagException e = assertThrows(TagException.class, () -> new AttributeTagParser(reader));
        // An unknown attribute fails with code rsb:notexist, and an empty attribute list fails
        // with code rsb:null.
        assertEquals("rsb:notexist Unknown attribute foo.", e.code + " " + e.getMessage());
        reader.attributes.clear();
        e = assertThrows(TagException.class, () -> new AttributeTagParser(reader));
        assertEquals("rsb:null", e.code);
    }
}
