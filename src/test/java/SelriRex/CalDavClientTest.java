/*
 * Runs CalDavClient against a live CalDAV server: creating a calendar, storing an event and a
 * to-do, reading them back, querying by date and by UID, free/busy, deleting and OPTIONS, with raw
 * HTTP used once to see what the server stored. Each client is built for one job and reports
 * through a CalDavListener when given one; Heard keeps only the callbacks the assertions need. A
 * second test builds and reads iCalendar text without a server, and a third checks the XML, cookie
 * and address helpers on their own.
 */
package SelriRex;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Needs Xandikos on 127.0.0.1:5233, as .ci/servers starts it. */
class CalDavClientTest {
    /**
     * Collection root on the local server; calendar() adds a new name under it.
     */
    static final String BASE = "http://127.0.0.1:5233/user/calendars/";

    static class Heard implements CalDavListener {
        Vector<String> seen = new Vector<>();
        public void onFreeBusy(String type, String data) { seen.add("fb " + data); }
        public void onEventDetails(String href, String status, String etag, String data) { seen.add("event " + href); }
        public void onError(int code, String message) { seen.add("error " + code); }
        public void onTransfer(int id, long total, int percent, byte[] data) { }
        public void onStatusLine(String type, int version, String status) { }
        public void onStatus(int code, String description) { }
        public void onValue(String name, String value) { seen.add("header " + name.toLowerCase() + ": " + value); }
        public void onFlags(String name, boolean[] flags) { }
        public void onPair(String code, int index, String line) { }
        public void onCode(int code) { }
        public void onCount(int count) { }
        public void onRecord(String a, String b, String c, String d, String e, boolean f) { }
        public void onBody(int command, String message) { }
    }

    /**
     * nanoTime makes each collection URL new, so a test never meets events left by earlier runs.
     */
    static String calendar() {
        String url = BASE + "cal" + System.nanoTime() + "/";
        CalDavClient c = new CalDavClient(null, null);
        // The ampersand checks that the display name is escaped in the XML the client sends;
        // PROPFIND later finds it as &amp;.
        c.setDisplayName("Team & Co");
        c.setDescription("Team events");
        c.getTimeZone().setTimeZoneText("BEGIN:VTIMEZONE\r\nTZID:UTC\r\nBEGIN:STANDARD\r\nDTSTART:19700101T000000\r\n"
            + "TZOFFSETFROM:+0000\r\nTZOFFSETTO:+0000\r\nEND:STANDARD\r\nEND:VTIMEZONE\r\n");
        c.makeCalendar(url);
        return url;
    }

    static CalDavClient event(String uid, String start) {
        CalDavClient c = new CalDavClient(null, null);
        c.setUid(uid);
        c.setDtStamp("20260101T000000Z");
        c.setDtStart(start);
        c.setDuration("PT1H");
        c.setSummary("Meeting " + uid);
        c.setAttendees("mailto:a@x.example,mailto:b@x.example");
        // Weekly, three times from the start: January 5, 12 and 19 for e1.
        c.getRecurrence().setRRule("FREQ=WEEKLY;COUNT=3");
        Alarm alarm = new Alarm();
        alarm.setProperty("ACTION", "DISPLAY");
        alarm.setProperty("TRIGGER", "-PT15M");
        alarm.setProperty("DESCRIPTION", "Soon");
        c.getAlarms().add(alarm);
        c.addCustomProperty("X-ROOM", "12");
        return c;
    }

    @Test
    void calendarLifecycle() throws Exception {
        String cal = calendar();
        // A Depth 0 PROPFIND asks only for the collection's own properties, going around the
        // client to see what the server stored.
        HttpResponse<String> props = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(cal))
            .method("PROPFIND", HttpRequest.BodyPublishers.noBody()).header("Depth", "0").build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(props.body().contains("Team &amp; Co"), props.body());

        CalDavClient put = event("e1", "20260105T100000Z");
        put.putEvent(cal + "e1.ics");
        // The ETag comes back quoted, so more than two characters means a non-empty tag.
        assertTrue(put.getEtag().length() > 2);
        CalDavClient todo = new CalDavClient(null, null);
        // Type 1 stores a to-do; its UID holds an ampersand, so the later UID query has to escape
        // it.
        todo.setEventType(1);
        todo.setUid("t&1");
        todo.setDtStamp("20260101T000000Z");
        todo.setDue("20260110T100000Z");
        todo.setSummary("Task");
        todo.putEvent(cal + "t1.ics");

        Heard heard = new Heard();
        CalDavClient get = new CalDavClient(heard, null);
        get.getCalendar(cal + "e1.ics");
        assertEquals("Meeting e1", get.getSummary());
        assertEquals("20260105T100000Z", get.getDtStart());
        assertEquals("PT1H", get.getDuration());
        assertEquals("FREQ=WEEKLY;COUNT=3", get.getRecurrence().getRRule());
        assertEquals("mailto:a@x.example,mailto:b@x.example", get.getAttendees());
        assertEquals("-PT15M", ((Alarm) get.getAlarms().get(0)).getProperty("TRIGGER"));
        assertEquals(put.getEtag(), get.getEtag());
        assertTrue(heard.seen.contains("event " + cal + "e1.ics"), heard.seen.toString());
        String text = new String(get.getResponseBody());
        // Putting back the fetched event sends exactly the text received, so reading loses nothing
        // the writer needs.
        get.putEvent(cal + "e1.ics");
        assertEquals(text, get.requestBody);

        Heard query = new Heard();
        CalDavClient q = new CalDavClient(query, null);
        q.getReportFilter().setStartDate("20260101T000000Z");
        q.getReportFilter().setEndDate("20260201T000000Z");
        q.queryCalendar(cal);
        // Only e1 is reported for January, one resource despite three occurrences, and the to-do
        // due January 10 is not among the results.
        assertEquals(1, query.seen.stream().filter(s -> s.startsWith("event ")).count(), query.seen.toString());
        assertEquals("Meeting e1", q.getSummary());
        q.getReportFilter().setStartDate("20300101T000000Z");
        q.getReportFilter().setEndDate("20300201T000000Z");
        query.seen.clear();
        q.queryCalendar(cal);
        assertEquals(0, query.seen.stream().filter(s -> s.startsWith("event ")).count(), query.seen.toString());
        // A fresh ReportFilter drops the January dates before the filter turns to to-dos with UID
        // t&1.
        q.setReportFilter(new ReportFilter());
        q.getReportFilter().setComponentType(1);
        q.getReportFilter().setUidFilter("t&1");
        q.queryCalendar(cal);
        assertEquals("Task", q.getSummary());

        Heard fb = new Heard();
        CalDavClient f = new CalDavClient(fb, null);
        // Without a time range the free/busy report is refused with code 704.
        assertEquals(704, assertThrows(ClientException.class, () -> f.freeBusyReport(cal)).code);
        f.getReportFilter().setStartDate("20260105T000000Z");
        f.getReportFilter().setEndDate("20260106T000000Z");
        f.freeBusyReport(cal);
        assertEquals(1, f.getFreeBusy().size());
        // Only the January 5 occurrence lies in the one-day window, given as start/duration.
        assertEquals("20260105T100000Z/PT1H", ((FreeBusyEntry) f.getFreeBusy().get(0)).getPeriod());
        assertTrue(fb.seen.contains("fb 20260105T100000Z/PT1H"), fb.seen.toString());

        CalDavClient d = new CalDavClient(null, null);
        d.deleteResource(cal + "e1.ics");
        // A missing resource surfaces as a ClientException whose code is the HTTP status.
        assertEquals(404, assertThrows(ClientException.class, () -> d.getCalendar(cal + "e1.ics")).code);

        Heard options = new Heard();
        CalDavClient o = new CalDavClient(options, null);
        o.sendOptions(cal);
        assertTrue(options.seen.stream().anyMatch(s -> s.startsWith("header dav: ") && s.contains("calendar-access")), options.seen.toString());
        // FullResponse holds the raw response, including its Allow header.
        assertTrue(o.config("FullResponse").toLowerCase().contains("allow:"));
    }

    @Test
    void offlineCalendars() throws Exception {
        CalDavClient c = event("o1", "20260301T090000Z");
        // StartCalendar opens a calendar, each BuildEvent appends the fields set so far as a
        // VEVENT, and EndCalendar closes it and returns the text.
        c.config("StartCalendar");
        c.config("BuildEvent");
        c.setUid("o2");
        c.setSummary("Second");
        c.config("BuildEvent");
        String built = c.config("EndCalendar");
        // Splitting on the marker gives one more piece than there are events, so 2 means both
        // builds were kept.
        assertEquals(2, built.split("BEGIN:VEVENT").length - 1);

        CalDavClient loaded = new CalDavClient(null, null);
        loaded.loadCalendar(built);
        // Loading leaves the client holding the last event's fields.
        assertEquals("Second", loaded.getSummary());
        assertTrue(built.contains("X-ROOM:12\r\nEND:VEVENT"));
        String export = loaded.exportCalendar();
        assertTrue(export.startsWith("BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\n"), export);
        // A second export gives the same text, so exporting does not alter the loaded state.
        assertEquals(export, loaded.exportCalendar());
        assertEquals(222, assertThrows(ClientException.class, () -> loaded.setEventType(7)).code);
        // the reader's errors are the client's: a caller catching ClientException sees them
        assertThrows(ClientException.class, () -> loaded.loadCalendar("not a calendar"));
        CalDavClient page = new CalDavClient(null, null);
        // A collection URL holds no single calendar object, and getCalendar fails on what the
        // server returns there.
        assertThrows(ClientException.class, () -> page.getCalendar(calendar()));
    }

    @Test
    void xmlAndHttpHelpers() {
        XmlNamespace ns = new XmlNamespace("DAV:", "D");
        assertEquals("xmlns:D=\"DAV:\"", ns.toString());
        // The prefix xmlns renders as the default namespace declaration.
        assertEquals("xmlns=\"urn:x\"", new XmlNamespace("urn:x", "xmlns").toString());
        assertTrue(ns.equals("DAV:"));
        // A trailing * matches any URI that starts with the part before it.
        assertTrue(new XmlNamespace("urn:ietf:*", "C").matchesUri("urn:ietf:params:xml:ns:caldav"));
        assertFalse(ns.matchesUri("urn:other"));

        XmlParser p = new XmlParser(null, null);
        // Normalizing trims surrounding whitespace, so the first href reads as /a.
        p.setNormalize(true);
        p.parse("<ns0:multistatus xmlns:ns0=\"DAV:\"><ns0:response><ns0:href> /a </ns0:href></ns0:response>"
            + "<ns0:response><ns0:href>/b &amp; c</ns0:href></ns0:response></ns0:multistatus>");
        XmlPathHelper x = new XmlPathHelper();
        // Paths use local names, so the ns0 prefix of the document does not appear in them.
        assertEquals("/a", x.selectText(p, "/multistatus/response/href"));
        // %i is replaced by the index; 1 picks the second response, with &amp; decoded.
        assertEquals("/b & c", x.selectIndexedText(p, "/multistatus/[%i]/href", 1));
        assertEquals("/a", x.selectRelativeText(p, "", "/[1]/href"));
        // A path to an element that does not exist yields an empty string rather than an error.
        assertEquals("", x.selectText(p, "/multistatus/[3]/href"));
        // Reads the leading digits and stops at the first non-digit.
        assertEquals(12, x.parseInt("12x"));

        SessionCookie cookie = SessionCookie.parse("sid=abc; Path=/; Domain=x.example; Expires=Wed, 21 Oct 2026 07:28:00 GMT; Secure");
        // toString keeps only name=value; path, domain, expiry and Secure are dropped.
        assertEquals("sid=abc", cookie.toString());
        // Equality ignores the value and the case of attribute names but compares path and domain;
        // a plain string is compared with the name.
        assertTrue(cookie.equals(SessionCookie.parse("sid=other; path=/; domain=x.example")));
        assertFalse(cookie.equals(SessionCookie.parse("sid=abc; path=/a; domain=x.example")));
        assertTrue(cookie.equals("sid"));
        assertEquals(cookie.hashCode(), SessionCookie.parse("sid=other; path=/; domain=x.example").hashCode());

        assertEquals("\"Ann\" <ann@x.example>", new EmailAddress("Ann", "ann@x.example", "", 0).toFormattedString());
        assertEquals("ann@x.example", new EmailAddress("", "ann@x.example", "", 0).toFormattedString());
        // Equality and hash use the address and the last argument only; the name and the third
        // argument are ignored.
        assertEquals(new EmailAddress("A", "ann@x.example", "", 1), new EmailAddress("B", "ann@x.example", "c", 1));
        assertEquals(new EmailAddress("A", "ann@x.example", "", 1).hashCode(), new EmailAddress("B", "ann@x.example", "c", 1).hashCode());
        assertNotEquals(new EmailAddress("A", "ann@x.example", "", 1), new EmailAddress("A", "ann@x.example", "", 2));
    }
}
