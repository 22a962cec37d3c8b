// Stand-in for the remote ad-report service, on 127.0.0.1 (com.sun.net.httpserver). It holds one
// table per report type (CSV text, the first row naming the fields) and answers a report request
// (__rdxml=<reportDefinition>) with a gzipped CSV: a title line, a header with the requested
// fields, the rows that pass the predicates and the date range (on a Date column), and a Total
// row. A missing token, an unknown report type or field gives the error XML with status 400.
package SelriRex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdReportService {
    private final HttpServer server;
    private final Hashtable<String, CsvParser> reports = new Hashtable<String, CsvParser>();
    /** The body of the last request, as received. */
    public String lastRequest = null;

    public AdReportService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/adwords/reportdownload/", this::answer);
        server.start();
    }

    /** The URL format for AdWordsConnector.REPORT_URL, {0} for the API version. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/adwords/reportdownload/{0}";
    }

    public void addReport(String reportType, String csvTable) {
        CsvParser table = new CsvParser(csvTable, ",", "\n", true);
        table.readRows(0, -1);
        reports.put(reportType, table);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        lastRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] reply;
        int status = 200;
        try {
            // Only a missing header or a bare "Bearer" is refused in this stub; any other token
            // value passes, unlike the real reporting service, which checks the OAuth token
            // itself.
            if (token == null || token.trim().equals("Bearer")) {
                throw new IllegalArgumentException("AuthenticationError.OAUTH_TOKEN_HEADER_INVALID|<null>");
            }
            reply = gzip(report(lastRequest.substring(lastRequest.indexOf('=') + 1)));
        } catch (IllegalArgumentException e) {
            String[] error = e.getMessage().split("\\|", 2);
            status = 400;
            reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><reportDownloadError><ApiError><type>"
                + XmlPathWriter.escape(error[0]) + "</type><trigger>" + XmlPathWriter.escape(error[1]) + "</trigger><fieldPath></fieldPath></ApiError></reportDownloadError>")
                .getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String report(String definition) {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(definition.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("ReportDefinitionError.INVALID_REPORT_DEFINITION|" + e.getMessage());
        }
        String type = text(root, "reportType");
        CsvParser table = reports.get(type);
        if (table == null) {
            throw new IllegalArgumentException("ReportDefinitionError.INVALID_REPORT_DEFINITION_TYPE|" + type);
        }
        Vector<Integer> fields = new Vector<Integer>();
        NodeList names = root.getElementsByTagName("fields");
        for (int i = 0; i < names.getLength(); i++) {
            fields.add(column(table, names.item(i).getTextContent()));
        }
        StringBuilder csv = new StringBuilder("\"" + text(root, "reportName") + " (" + text(root, "dateRangeType") + ")\"\n");
        for (int i = 0; i < fields.size(); i++) {
            csv.append(i > 0 ? "," : "").append(table.getHeaders().get(fields.get(i)));
        }
        csv.append('\n');
        for (Object row : table.readRows(0, -1)) {
            if (selected((Vector) row, root, table)) {
                for (int i = 0; i < fields.size(); i++) {
                    String value = (String) ((Vector) row).get(fields.get(i));
                    csv.append(i > 0 ? "," : "").append(value.contains(",") ? "\"" + value + "\"" : value);
                }
                csv.append('\n');
            }
        }
        csv.append("Total");
        for (int i = 1; i < fields.size(); i++) {
            csv.append(",--");
        }
        return csv.append('\n').toString();
    }

    /** Whether the row passes every predicate and lies in the date range. */
    private boolean selected(Vector row, Element root, CsvParser table) {
        NodeList predicates = root.getElementsByTagName("predicates");
        for (int i = 0; i < predicates.getLength(); i++) {
            Element predicate = (Element) predicates.item(i);
            String value = (String) row.get(column(table, text(predicate, "field")));
            String operator = text(predicate, "operator");
            NodeList values = predicate.getElementsByTagName("values");
            boolean any = false;
            for (int j = 0; j < values.getLength(); j++) {
                any |= value.equals(values.item(j).getTextContent());
            }
            String first = values.item(0).getTextContent();
            int order = value.matches("-?[0-9.]+") && first.matches("-?[0-9.]+")
                ? Double.compare(Double.parseDouble(value), Double.parseDouble(first)) : value.compareTo(first);
            boolean pass = operator.equals("EQUALS") || operator.equals("IN") ? any
                : operator.equals("NOT_EQUALS") || operator.equals("NOT_IN") ? !any
                : operator.equals("LESS_THAN") ? order < 0 : operator.equals("LESS_THAN_EQUALS") ? order <= 0
                : operator.equals("GREATER_THAN") ? order > 0 : operator.equals("GREATER_THAN_EQUALS") ? order >= 0
                : operator.equals("STARTS_WITH") ? value.startsWith(first)
                : operator.equals("CONTAINS_IGNORE_CASE") ? value.toLowerCase().contains(first.toLowerCase())
                : !value.toLowerCase().contains(first.toLowerCase());
            if (!pass) {
                return false;
            }
        }
        if (root.getElementsByTagName("min").getLength() == 0 || !table.getHeaders().contains("Date")) {
            return true;
        }
        String date = ((String) row.get(table.getHeaders().indexOf("Date"))).replace("-", "");
        return date.compareTo(text(root, "min")) >= 0 && date.compareTo(text(root, "max")) <= 0;
    }

    private static int column(CsvParser table, String field) {
        int index = table.getHeaders().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException("ReportDefinitionError.INVALID_FIELD_NAME_FOR_REPORT|" + field);
        }
        return index;
    }

    private static String text(Element parent, String name) {
        return parent.getElementsByTagName(name).item(0).getTextContent();
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
