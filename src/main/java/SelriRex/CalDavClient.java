/*
 * Implements a CalDAV client on top of WebDavClient. It keeps the properties of one calendar
 * component (event, to-do, journal or free/busy) in fields and writes them out as iCalendar text
 * for PUT. It also builds the XML bodies for MKCALENDAR, calendar-query REPORT and free-busy-query
 * REPORT requests. Responses are read by turning iCalendar text into XML and walking it with
 * XmlParser, and each parsed component is passed to a CalDavListener through logEventDetail and
 * then flushEvent. Every event-field setter clears calendarText. A snapshot of the loaded text and
 * of the mutable collections lets putEvent and exportCalendar resend unchanged text instead of
 * rebuilding it.
 */
package SelriRex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Callbacks from the WebDAV base class are forwarded to the listener, and calendar state lives in
 * the fields below; request methods read that state and parse methods overwrite it.
 */
public class CalDavClient extends WebDavClient {

  /**
   * Set only when the constructor's caller implements CalDavListener; every fire and report method
   * checks it for null, so any other caller receives no callbacks.
   */
  private CalDavListener listener = null;

  /**
   * Replaceable through setSession, possibly with null; ensureSession recreates it in that case
   * before any request is sent.
   */
  private ClientSession session = new ClientSession();
  private ReportFilter reportFilter = new ReportFilter();
  private CalendarTimeZone timeZone = new CalendarTimeZone();
  /**
   * savedTimeZone, savedRecurrence and the saved vectors below hold the snapshot taken by
   * setCalendarText; clearSnapshot sets them to null, and isCalendarUnchanged treats a null saved
   * vector as empty.
   */
  private CalendarTimeZone savedTimeZone = new CalendarTimeZone();

  /**
   * Live collections are handed out by the getters and can be changed in place without passing
   * through a setter, so isCalendarUnchanged compares them against the saved copies.
   */
  private Vector alarms = new Vector(); //Alarm
  private Vector freeBusy = new Vector(); //FreeBusyEntry
  private Vector customProps = new Vector(); //CustomProperty

  private Vector savedAlarms = new Vector(); //Alarm
  private Vector savedFreeBusy = new Vector(); //FreeBusyEntry
  private Vector savedCustomProps = new Vector(); //CustomProperty

  private String  serverProductId;
  private String  serverVersion;
  private String  productId;
  private String  displayName;
  private String  language;
  private String  maxDateTime;
  private String  minDateTime;
  private String  contentType;
  private String  version;

  /**
   * Raw calendar text of the last response body, or of the current multistatus entry; it is what
   * logEventDetail passes to the listener.
   */
  private String calendarData;

  /**
   * These three limits appear in a MKCALENDAR body only when greater than zero; reset puts each
   * back to 0.
   */
  private int maxInstances = 0;
  private int maxAttendees = 0;
  private int maxResourceSize = 0;
  /**
   * Chooses between the "expand" and "limit-recurrence-set" elements when a calendar query filters
   * by recurrence dates.
   */
  private boolean expandRecurring;

  private String attendees;
  private String categories;
  private String classification;
  private String completed;
  private String created;
  private String description;
  private String dtEnd;
  private String lastModified;
  private String location;
  private String organizer;
  private String  responseStatus;
  private String url;
  private String etag;
  private String  dtStart;
  private String eventStatus;
  private String summary;
  private String dtStamp;
  private String transp;
  private String uid;
  private String duration;
  private String due;

  /**
   * 0 to 3 stand for VEVENT, VTODO, VJOURNAL and VFREEBUSY; setEventType rejects anything else.
   */
  private int eventType = 0;
  private int sequence = 0;
  private int priority = 0;
  /**
   * Text last loaded or fetched. An empty value means some property changed since then, which
   * forces putEvent and exportCalendar to rebuild the text from the fields.
   */
  private String calendarText = "";

  /**
   * Accumulates text across the StartCalendar, BuildEvent and EndCalendar reads in config, so
   * several components can be placed in one VCALENDAR.
   */
  private TextBuffer calendarBuilder = new TextBuffer();

  private Recurrence recurrence = new Recurrence();
  private Recurrence savedRecurrence = new Recurrence();
  
  /**
   * When true, parseCalendarText sends the converted XML through fireTransfer on connection 0 and
   * reports each component's XML text to the listener in place of the raw calendar data.
   */
  boolean debugTrace = false;

  /**
   * The caller doubles as the listener when it implements CalDavListener.
   */
  public CalDavClient(Object caller, Object _db) {
    super(caller, _db);
    if (caller instanceof CalDavListener) {
      listener = (CalDavListener)caller;
    }
    // A ClientException thrown by reset is discarded, so construction does not fail because of it.
    try {
      reset();
    }catch (ClientException ex) { }
  }

  public void fireFreeBusy(String _eventType, String _data) {
    if (listener != null)
      listener.onFreeBusy(_eventType, _data);
  }

  public void logEventDetail(String href, String status, String etag, String caldata) {
    if (listener != null)
      listener.onEventDetails(href, status, etag, caldata);
  }

  @Override
  public void reportError(int _code, String _msg) {
    if (listener != null) {
      listener.onError(_code, _msg);
    }
  }

  @Override
  public void fireTransfer(int connectionId, long total, byte[] data) {
    if (listener != null) {
      // Progress is computed by the channel for this connection id; the listener is notified
      // before the base class handles the same data.
      listener.onTransfer(connectionId, total, channels[connectionId].getProgress(total), data);
    }
    super.fireTransfer(connectionId, total, data);
  }

  @Override
  public void reportStatusLine(String _requestType, int _version, String _status, String _description) {
    if (listener != null) {
      listener.onStatusLine(_requestType, _version, _status);
    }
  }

  @Override
  public void reportStatus(int _code, String _description) {
    if (listener != null) {
      listener.onStatus(_code, _description);
    }
  }

  @Override
  public void reportValue(String _name, String _value) {
    // Values are passed on only while delegate is null.
    if (listener != null && delegate == null) {
      listener.onValue(_name, _value);
    }
  }

  @Override
  public void reportFlags(String _name, boolean[] _flag) {
    if (listener != null) {
      listener.onFlags(_name, _flag);
    }
  }

  @Override
  public void reportPair(String _statusCode, int _index, String _statusLine) {
    if (listener != null) {
      listener.onPair(_statusCode, _index, _statusLine);
    }
  }

  @Override
  public void reportCode(int _statusCode) {
    if (listener != null) {
      listener.onCode(_statusCode);
    }
  }

  @Override
  public void reportCount(int _count) {
    if (listener != null) {
      listener.onCount(_count);
    }
  }

  @Override
  public void reportRecord(String _phase, String _key, String _string, String _value, String _description, boolean _all) {
    // Like reportValue, records are suppressed while delegate is non-null.
    if (listener != null && delegate == null)
      listener.onRecord(_phase, _key, _string, _value, _description, _all);
  }

  @Override
  public void reportBody(int _cmd, String _message) {
    // The base class handles the body first, then the listener sees it.
    super.reportBody(_cmd, _message);
    if (listener != null) {
      listener.onBody(_cmd, _message);
    }
  }

  /**
   * Every request method calls this first: it rebuilds a session that setSession may have nulled
   * and makes sure this client is registered as the session's owner.
   */
  private void ensureSession() throws ClientException {
    if (session == null) {
      session = new ClientSession();
    }
    if (session.getOwner() != this) {
      session.setOwner(this);
    }
  }

  public ClientSession getSession() {
    return session;
  }

  public ReportFilter getReportFilter() {
    return reportFilter;
  }

  public Recurrence getRecurrence() {
    return recurrence;
  }

  public CalendarTimeZone getTimeZone() {
    return timeZone;
  }

  public Vector getAlarms(){
    return alarms;
  }

  public Vector getCustomProps() {
    return customProps;
  }

  public Vector getFreeBusy() {
    return freeBusy;
  }

  /**
   * The setters below store the reference they are given and do not clear calendarText.
   */
  public void setSession(ClientSession newSession) {
    session = newSession;
  }

  /**
   * A null filter is replaced with a new one by buildCalendarQuery, but freeBusyReport rejects it
   * with error 704.
   */
  public void setReportFilter(ReportFilter newFilter) {
    reportFilter = newFilter;
  }

  public void setRecurrence(Recurrence newRecurrence) {
    recurrence = newRecurrence;
  }

  public void setTimeZone(CalendarTimeZone newTimeZone) {
    timeZone = newTimeZone;  
  }  

  public String getDisplayName() {
    return displayName;
  }

  public String getProductId(){
    return productId;
  }

  public void setDisplayName(String newDisplayName) {
    displayName = newDisplayName;
  }

  public void setEventType(int newEventType) {
    // Only 0 to 3 are accepted; for example 4 or -1 throws error 222 before any state changes.
    if (newEventType < 0 || newEventType >= 4) {
      throw new ClientException(222, "Invalid value for EventType.");   
    }
    // Clearing calendarText marks the stored text stale, so the next putEvent or exportCalendar
    // rebuilds it from the fields.
    calendarText = "";
    eventType = newEventType;
  }

  public void setPriority(int newPriority) {
    calendarText = "";
    priority = newPriority;
  }
  
  public void setSequence(int newSequence) {
    calendarText = "";
    sequence = newSequence;
  }
  
  public void setAttendees(String newAttendees) {
    calendarText = "";
    attendees = newAttendees;
  }

  public void setCategories(String newCategories) {
    calendarText = "";
    categories = newCategories;
  }

  public void setClassification(String newClassification) {
    calendarText = "";
    classification = newClassification;
  }

  public void setCompleted(String newCompleted) {
    calendarText = "";
    completed = newCompleted;
  }

  public void setCreated(String newCreated) {
    calendarText = "";
    created = newCreated;
  }

  public void setDescription(String newDescription) {
    calendarText = "";
    description = newDescription;
  }

  public void setDuration(String newDuration) {
    calendarText = "";
    duration = newDuration;
  }

  public void setDue(String newDue) {
    calendarText = "";
    due = newDue;
  }

  public void setDtEnd(String newDtEnd) {
    calendarText = "";
    dtEnd = newDtEnd;
  }

  public void setLastModified(String newLastModified) {
    calendarText = "";
    lastModified = newLastModified;
  }

  public void setLocation(String newLocation) {
    calendarText = "";
    location = newLocation;
  }

  public void setOrganizer(String newOrganizer) {
    calendarText = "";
    organizer = newOrganizer;
  }

  public void setDtStart(String newDtStart) {
    calendarText = "";
    dtStart = newDtStart;
  }

  public void setEventStatus(String newEventStatus) {
    calendarText = "";
    eventStatus = newEventStatus;
  }

  public void setSummary(String newSummary) {
    calendarText = "";
    summary = newSummary;
  }

  public void setDtStamp(String newDtStamp) {
    calendarText = "";
    dtStamp = newDtStamp;
  }

  public void setTransp(String newTransp) {
    calendarText = "";
    transp = newTransp;
  }

  public void setUid(String newUid) {
    calendarText = "";
    uid = newUid;
  }

  @Override
  public void setUrl(String url) {
    calendarText = "";
    this.url = url;  
  }

  /**
   * Unlike the other setters it leaves calendarText alone, because the ETag is not part of the
   * generated calendar text.
   */
  public void setEtag(String newEtag) {
    etag = newEtag;  
  }

  public int getEventType() {
    return eventType;
  }  

  public int getPriority() {
    return priority;
  } 

  public int getSequence() {
    return sequence;
  }

  @Override
  public String getUrl() {
    return url;
  }

  public String getResponseStatus() {
    return responseStatus;
  }  

  public String getAttendees() {
    return attendees;
  }

  public String getCategories() {
    return categories;
  }

  public String getClassification() {
    return classification;
  }

  public String getCompleted() {
    return completed;
  }

  public String getCreated() {
    return created;
  }

  public String getDescription() {
    return description;
  }

  public String getDuration() {
    return duration;
  }

  public String getDue() {
    return due;
  }

  public String getDtEnd() {
    return dtEnd;
  }

  public String getLastModified() {
    return lastModified;
  }

  public String getLocation() {
    return location;
  }

  public String getOrganizer() {
    return organizer;
  }

  public String getDtStart() {
    return dtStart;
  }

  public String getEventStatus() {
    return eventStatus;
  }

  public String getSummary() {
    return summary;
  }

  public String getDtStamp() {
    return dtStamp;
  }

  public String getTransp() {
    return transp;
  }

  public String getUid() {
    return uid;
  }

  public String getEtag() {
    return etag;
  }

  /**
   * Only the per-response fields are reset here, so the display name, description and time zone
   * that buildMkCalendarRequest reads survive until the body is built.
   */
  public void makeCalendar(String _calendarURL) throws ClientException {
    ensureSession();
    resetEventProps();

    super.sendCustomRequest(_calendarURL, "MKCALENDAR", buildMkCalendarRequest());
  
  }  

  /**
   * Event properties are kept while url, calendar data and etag are cleared. Because url is
   * emptied, a rebuilt body carries no URL line. After transmit returns, the ETag from the
   * response headers is stored.
   */
  public void putEvent(String _url) throws ClientException {
    ensureSession();
    resetEventProps();

    super.resetRequest();
    super.setContentType("text/calendar");
    super.setOtherHeaders(super.getOtherHeaders().toString());
   
    // Sends the loaded text as it is when nothing changed since it was snapshotted; otherwise the
    // fields are serialized again.
    if (isCalendarUnchanged()) {
      super.setPostData(ByteUtil.stringToBytes(calendarText));
    }  
    else {
        super.setPostData(ByteUtil.stringToBytes(buildCalendarText()));
    }
     
    super.setUrl(_url);
    super.transmit(5);

    updateEtag();
  }  

  /**
   * Parses first and snapshots afterwards. Parsing goes through setters that each clear
   * calendarText, so only a snapshot taken after the parse matches the fields and lets a later
   * putEvent resend the fetched text.
   */
  public void getCalendar(String _objectURL) throws ClientException {
    ensureSession();
    resetAllFields();
    super.get(_objectURL);
    calendarData = ByteUtil.toText(getResponseBody());
    // Handler 1 reports each component in the body to the listener as it is parsed.
    parseCalendarText(calendarData, 1);
    setCalendarText(ByteUtil.toText(getResponseBody()));
  } 

  public void sendOptions(String _calendarURL) throws ClientException {
    ensureSession();
    resetAllFields();
    super.resetRequest();

    super.setUrl(_calendarURL);
    super.setHttpMethod("OPTIONS");
    super.setOtherHeaders(super.getOtherHeaders().toString());
    // The HTTP method is put back to empty in the finally block even when sendRequest throws, so
    // later requests do not inherit OPTIONS.
    try {
      super.sendRequest(1);
    } finally {
      super.setHttpMethod("");
    }
  
  }  

  /**
   * Sends the calendar-query REPORT, then reports each response in the returned multistatus to the
   * listener.
   */
  public void queryCalendar(String _calendarURL) throws ClientException {
    ensureSession();
    resetAllFields();
    this.sendCustomRequest(_calendarURL, "REPORT", buildCalendarQuery());
    parseMultiStatus();  
  }  
   
  public void freeBusyReport(String _calendarURL) throws ClientException {
    ensureSession();
    resetAllFields();

    // Both a null filter and an empty start date throw error 704 before anything is sent.
    if (reportFilter == null || 
        reportFilter.getStartDate().length() == 0) {
      throw new ClientException(704, "You must set a ReportFilter.StartDate before "
         + "requesting a Free/Busy report.");
    }
    
    this.sendCustomRequest(_calendarURL, "REPORT", buildFreeBusyQuery());
    calendarData = ByteUtil.toText(getResponseBody());
   
    // Handler 0 loads only the first component found into the fields; each FREEBUSY line in it is
    // still reported through fireFreeBusy.
    parseCalendar(calendarData);

    updateEtag();
    // A single event detail is reported for the whole report, using the request URL and status
    // line.
    logEventDetail(super.getUrl(), super.getStatusLine(), getEtag(), calendarData);
  }  

  public void addHeader(String headerName, String headerValue) throws ClientException {
    ensureSession();
    super.addRequestHeader(headerName, headerValue);  
  } 

  public void setHeader(String headerName, String headerValue) throws ClientException {
    ensureSession();
    super.setRequestHeader(headerName, headerValue); 
  }  

  public void sendXml(String _xmlText) throws ClientException {
    // The XML content type is set before the session check, so it is in place whichever way
    // ensureSession goes.
    super.setContentType("text/xml; charset=\"utf-8\"");
    ensureSession();
    super.submitXml(_xmlText);  
  }

  public void sendXmlPayload(String _xmlText) throws ClientException {
    super.setContentType("text/xml; charset=\"utf-8\"");
    ensureSession();
    super.submitXmlBody(_xmlText);
  }  

  public void deleteResource(String _objectURL) throws ClientException {
    ensureSession();
    super.delete(_objectURL);
    updateEtag();
  }  

  /**
   * When the loaded text is unchanged, it is returned with a METHOD line inserted directly after
   * BEGIN:VCALENDAR if none exists. For example, "BEGIN:VCALENDAR\r\nVERSION:2.0" becomes
   * "BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nVERSION:2.0". Otherwise the fields are rebuilt with
   * METHOD:REQUEST in the header.
   */
  public String exportCalendar() throws ClientException {
    if (isCalendarUnchanged()) {
      if (calendarText.indexOf("METHOD:") == -1) {
        String beginStr = "BEGIN:VCALENDAR";
        int pos = calendarText.indexOf(beginStr);
        if (pos == -1) {
          throw new ClientException(704, "Unable to export this calendar. " +
                                    "Missing BEGIN:VCALENDAR.");
        }
        String newCal = calendarText.substring(0, pos + beginStr.length());  
        newCal += "\r\nMETHOD:REQUEST";
        newCal += calendarText.substring(pos + beginStr.length());
        // Resnapshots with the new text, so a second export finds METHOD present and returns the
        // text as it is.
        setCalendarText(newCal);        
      }  
      return calendarText;  
    }     
    
    calendarData = buildCalendar(true);
    return calendarData;
  }

  /**
   * Does the same as getCalendar but takes the text from the caller: every component is reported,
   * then the text is snapshotted after the parse.
   */
  public void loadCalendar(String _calendarsData) throws ClientException {
    calendarData = _calendarsData;
    parseCalendarText(_calendarsData, 1);
    setCalendarText(_calendarsData);
  }

  /**
   * Clears calendarText so the next build includes the property. Duplicate names are kept, and
   * each one is written in insertion order.
   */
  public void addCustomProperty(String _name, String _paramString) throws ClientException {
    calendarText = "";
    if (customProps == null) {
      customProps = new Vector();
    }
    customProps.add(new CustomProperty(_name, _paramString));
  }

  /**
   * Base reset comes first; then the fields are cleared, the D and C prefixes for DAV and CalDAV
   * are registered, and the MKCALENDAR and serialization defaults are restored.
   */
  @Override
  public void reset() {
    super.reset();
    super.setInitFlag(true);

    resetEventProps();
    resetAllFields();
    reportFilter = new ReportFilter();

    addNamespace("D", "DAV:");
    addNamespace("C", "urn:ietf:params:xml:ns:caldav");

    maxInstances = 0;
    maxAttendees = 0;
    maxResourceSize = 0;
    
    displayName = "";
    language = "";
    maxDateTime = "";
    minDateTime = "";
    contentType = "text/calendar";
    
    version = "2.0";
    productId = "Sample Vendor CALDAV/S Component - www.vendor.example";
    
    expandRecurring = false;

    if (calendarBuilder == null) {
      calendarBuilder = new TextBuffer();
    }
    // Clears the builder so text from an earlier StartCalendar to EndCalendar sequence does not
    // carry into the next one.
    calendarBuilder.clear();

    super.setStartOffset(0L);
  }

  /**
   * Clears only what a single response fills in, leaving the event properties in place for the
   * next request to use.
   */
  private void resetEventProps() {
    responseStatus = "";
    url = "";
    calendarData = "";
    etag = "";
    freeBusy = new Vector();
    serverProductId = "";
    serverVersion = "";
  }

  /**
   * Clears every event property and the recurrence, alarms and time zone, then the per-response
   * fields. customProps, displayName and reportFilter are left as they are.
   */
  private void resetAllFields() {
    serverProductId = "";
    serverVersion = "";

    calendarText = "";
    freeBusy = new Vector();
    alarms = new Vector();
    timeZone = new CalendarTimeZone();
    version = "2.0";
    serverProductId = "";
    attendees = "";
    categories = "";
    classification = "";
    completed = "";
    created = "";
    description = ""; 
	  due = "";
    dtStart = ""; 
    lastModified = "";
    location = "";
    organizer = "";
	  recurrence = new Recurrence();
	  dtEnd = ""; 
	  eventStatus = "";
	  summary = ""; 
	  dtStamp = "";
	  transp = "";
    uid = "";
    duration = "";
    eventType = 0;
    priority = 0;
    sequence = 0;
    resetEventProps();
    
  }

  //{{{ Request builders
  private String buildMkCalendarRequest() throws ClientException {
    // The body nests a set/prop pair inside mkcalendar, and each optional property is written only
    // when it has a value.
    TextBuffer mkcalObj = new TextBuffer();
    String dPrefix = getDavPrefix();
    String cPrefix = getCalDavPrefix();

    mkcalObj.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    mkcalObj.append("\r\n<" + cPrefix + "mkcalendar"+getNamespaceDeclarations()+">\r\n");

    mkcalObj.append("<" + dPrefix + "set>\r\n<" + dPrefix + "prop>\r\n");
 
    if (getDisplayName().length() > 0) {
      writeElement(mkcalObj, dPrefix, "displayname", 
          getDisplayName());
    }  
    if (getDescription().length() > 0) {
      
      // The description carries an xml:lang attribute, which is "en" when language is empty.
      String langString = "xml:lang=\"" + 
          (language.length() == 0 ? "en" : language) + "\"";
      writeElementWithAttrs(mkcalObj, cPrefix, "calendar-description",
                     getDescription(), langString);
    }
    // The time zone is wrapped in CDATA inside a minimal VCALENDAR that has its own PRODID and
    // VERSION lines.
    if (timeZone.hasData()) {
      mkcalObj.append("<" + cPrefix + "calendar-timezone><![CDATA[");
      writeProperty(mkcalObj,"BEGIN", "VCALENDAR");
      writeProperty(mkcalObj,"PRODID", getProductId());
      writeProperty(mkcalObj,"VERSION", version);
      String tzString = timeZone.getTimeZoneText();
      mkcalObj.append(tzString);
      writeProperty(mkcalObj,"END", "VCALENDAR");
	    mkcalObj.append("]]></" + cPrefix + "calendar-timezone>\r\n");
    }  
    
    if (contentType.length() > 0) {
      // With the defaults from reset this produces version="2.0" content-type="text/calendar" on
      // an empty calendar-data element.
      String cTypeString = "version=\"" + version + "\" content-type=\"" + contentType + "\"";
     
      mkcalObj.append("<" + cPrefix + "supported-calendar-data>\r\n");
      writeElementWithAttrs(mkcalObj, cPrefix, "calendar-data", "", cTypeString);
	    mkcalObj.append("</" + cPrefix + "supported-calendar-data>\r\n");	
    }  

    if (maxInstances > 0) writeIntElement(mkcalObj, cPrefix, "max-instances", maxInstances);
    if (maxResourceSize > 0) writeIntElement(mkcalObj, cPrefix, "max-resource-size", maxResourceSize);  
    if (maxAttendees > 0) writeIntElement(mkcalObj, cPrefix, "max-attendees-per-instance", maxAttendees);
    if (maxDateTime.length() > 0) writeElement(mkcalObj, cPrefix, "max-date-time", maxDateTime);
    if (minDateTime.length() > 0) writeElement(mkcalObj, cPrefix, "min-date-time", minDateTime);  
     
     
    mkcalObj.append("</" + dPrefix + "prop>\r\n"
                     + "</" + dPrefix + "set>\r\n"
                     + "</" + cPrefix + "mkcalendar>\r\n");
    return mkcalObj.getText();
  } 

  /**
   * The prop section chooses what each result returns. The filter section nests a component filter
   * inside a VCALENDAR filter, then adds time-range, VALARM, UID and custom property filters.
   * Extra XML from the filter is appended last.
   */
  private String buildCalendarQuery() throws ClientException {
    TextBuffer qryObj = new TextBuffer();
    String dPrefix = getDavPrefix();
    String cPrefix = getCalDavPrefix();
                                  
    qryObj.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" 
              + "<" + cPrefix + "calendar-query"+getNamespaceDeclarations()+">\r\n"); 
    
    //Start Prop Section.
    openTag(qryObj, dPrefix, "prop");

    if (reportFilter == null) {
      reportFilter = new ReportFilter();
    }
    
    String filterStart = reportFilter.getStartDate();
    String filterEnd = reportFilter.getEndDate();
    String occurStart = reportFilter.getRecurStart();
    String occurEnd = reportFilter.getRecurEnd();
    String alarmStart = reportFilter.getAlarmStart();
    String alarmEnd = reportFilter.getAlarmEnd(); 

    // A free/busy component type (3) with calendar data requested and at least one filter date
    // gets a limit-freebusy-set range inside calendar-data.
    if (reportFilter.getComponentType() == 3 && 
        reportFilter.isReturnCalendarData() &&
        (filterStart.length() > 0 || filterEnd.length() > 0)) {
      
      openTag(qryObj, cPrefix, "calendar-data");
      writeRange(qryObj, cPrefix, "limit-freebusy-set", filterStart, filterEnd);
      closeTag(qryObj, cPrefix, "calendar-data");
    }
    else if (occurStart.length() > 0 || occurEnd.length() > 0) {
      // A recurrence range is only valid when calendar data is returned, so error 704 is thrown
      // otherwise.
      if (!reportFilter.isReturnCalendarData()) {
          throw new ClientException(704, "The ReturnCalendarData field must be true when "
                                   + "filtering by Recurrence dates.");
      }
      openTag(qryObj, cPrefix, "calendar-data");
      writeRange(qryObj,
                cPrefix, (expandRecurring ? "expand" : "limit-recurrence-set"),
                occurStart, occurEnd);
      closeTag(qryObj, cPrefix, "calendar-data");
    }
    else  {
      // With no ranges, each result returns its ETag, plus the calendar data when the filter asks
      // for it.
      writeElement(qryObj, dPrefix, "getetag", "");
      if (reportFilter.isReturnCalendarData()) {        
        writeElement(qryObj, cPrefix, "calendar-data", "");
      }
    }
    
    closeTag(qryObj, dPrefix, "prop");
    //End Prop Section

    //Start Filter  Section.
    openTag(qryObj, cPrefix, "filter");
    openTagWithAttrs(qryObj, cPrefix, "comp-filter", "name=\"VCALENDAR\"");
    
    // component type 4 matches any component
    if (reportFilter.getComponentType() != 4) {
       qryObj.append("<" + cPrefix + "comp-filter name=\"");
       switch (reportFilter.getComponentType()) {
         case 3:
           qryObj.append("VFREEBUSY");
           break; 
         case 0:
           qryObj.append("VEVENT");
           break;
         case 1:
           qryObj.append("VTODO");
           break;
         case 2:
           qryObj.append("VJOURNAL");
           break;
       }
       
       qryObj.append("\">\r\n");
    }

    // The time range sits inside the inner component filter, or directly inside the VCALENDAR
    // filter for type 4; it is skipped when both dates are empty.
    writeRange(qryObj, cPrefix, "time-range", filterStart, filterEnd);


   // Alarm limits become a VALARM comp-filter with its own time-range, nested inside the component
   // filter.
   if (alarmStart.length() > 0 || alarmEnd.length() > 0) {
      openTagWithAttrs(qryObj, cPrefix, "comp-filter", "name=\"VALARM\"");
      writeRange(qryObj,
                cPrefix, "time-range", alarmStart, alarmEnd);
      closeTag(qryObj, cPrefix, "comp-filter");
    }  

    if (reportFilter.getUidFilter().length() > 0) {
      openTagWithAttrs(qryObj, cPrefix, "prop-filter", "name=\"UID\"");
      writeElement(qryObj, cPrefix, "text-match", reportFilter.getUidFilter());
      closeTag(qryObj, cPrefix, "prop-filter");    
    }

    // Each name from the split custom filter becomes a prop-filter. A non-empty value adds a
    // text-match child; an empty value writes a self-closing prop-filter.
    if (reportFilter.getCustomFilter().length() > 0 ) {
      reportFilter.splitCustomFilter();
      for (int i = 0; i < reportFilter.filterNames.size(); i++) {
        // Names are escaped here because they go into an attribute; values are escaped by
        // writeElement.
        String qry = "name=\"" + escapeXml((String)reportFilter.filterNames.elementAt(i)) + "\"";
        String value = (String)reportFilter.filterValues.elementAt(i);
        if (value.length() > 0) {
          openTagWithAttrs(qryObj, cPrefix, "prop-filter", qry);
          writeElement(qryObj, cPrefix, "text-match", value);
          closeTag(qryObj, cPrefix, "prop-filter");
        }
        else {
          writeElementWithAttrs(qryObj, cPrefix, "prop-filter", "", qry);
        }
      }
    }

    // Closes in reverse order of opening: the inner filter only when it was opened, then the
    // VCALENDAR filter, then filter.
    if (reportFilter.getComponentType() != 4) {
      closeTag(qryObj, cPrefix, "comp-filter");
    }
    closeTag(qryObj, cPrefix, "comp-filter");
    closeTag(qryObj, cPrefix, "filter");
    //End filter Section.
 
    qryObj.append(reportFilter.getExtraXml());
    closeTag(qryObj, cPrefix, "calendar-query");
    
    return qryObj.getText();
  } 

  /**
   * Defaults to "C:". A non-empty prefix other than "C" bound to the CalDAV URI overrides it, and
   * the last such entry wins; for example, entries (caldav, "C") and (caldav, "cal") give "cal:".
   */
  private String getCalDavPrefix() {
    String prefix = "C:";
    for (int i = 0; i < namespaces.size() ; i++) {
        XmlNamespace ns = (XmlNamespace)namespaces.get(i);
        if (ns.getUri().equals("urn:ietf:params:xml:ns:caldav") && ns.getPrefix().length() > 0 && !ns.getPrefix().equals("C")) {
          prefix = ((XmlNamespace)namespaces.get(i)).getPrefix() + ":";
        }
    }
 
    return prefix; 
  }

  @Override
  protected String getDavPrefix() {
    String prefix = "D:";
    for (int i = 0; i < namespaces.size() ; i++) {
        XmlNamespace ns = (XmlNamespace)namespaces.get(i);
        if (ns.getUri().equals("DAV:") && ns.getPrefix().length() > 0 && !ns.getPrefix().equals("D")) {
          prefix = ((XmlNamespace)namespaces.get(i)).getPrefix() + ":";
        }
    }
 
    return prefix; 
  }

  /**
   * Writes nothing when both bounds are empty. With only an end of E the attribute text is "
   * end=\"E\""; its leading space stops writeElementWithAttrs from adding a second one.
   */
  private void writeRange(TextBuffer valueObj, String prefix, String tagName,
                                  String start, String end) throws ClientException {
    if (start.length() == 0 && end.length() == 0) {
      return;
    }
                                
    String filter = "";
                                  
    if (start.length() > 0) {
        filter = "start=\"" + start + "\"";
    }
    
    if (end.length() > 0) {
        filter += " end=\"" + end + "\"";
    }

    writeElementWithAttrs(valueObj, prefix, tagName, "", filter);
  }  

  /**
   * Only the time-range built from the filter's start and end dates is sent; freeBusyReport has
   * already required the start date.
   */
  private String buildFreeBusyQuery() throws ClientException {
    TextBuffer qryObj = new TextBuffer();
    
    String cPrefix = getCalDavPrefix();
    qryObj.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>"); 
    qryObj.append("\r\n<" + cPrefix + "free-busy-query"+getNamespaceDeclarations()+">\r\n");

    String filterStart = reportFilter.getStartDate();
    String filterEnd = reportFilter.getEndDate();
    
    writeRange(qryObj, cPrefix, "time-range", filterStart, filterEnd);

    closeTag(qryObj, cPrefix, "free-busy-query");

    return qryObj.getText();
  }
  //}}} Request builders

  //{{{ Request Handlers
  @Override
  protected void ensureNamespaces() {
    boolean fullDav = false;
    boolean fullCalDav = false;

    for (int i = 0; i < namespaces.size(); i++) {
      XmlNamespace ns = (XmlNamespace)namespaces.get(i);
      if ("DAV:".equals(ns.getUri())) {
        fullDav = true;
      }
      if ("urn:ietf:params:xml:ns:caldav".equals(ns.getUri())) {
        fullCalDav = true;
      }
    }

    if (!fullDav) {
      namespaces.add(new XmlNamespace("DAV:", "D"));
    }
    
    if (!fullCalDav) {
      namespaces.add(new XmlNamespace("urn:ietf:params:xml:ns:caldav", "C"));
    }
  }
  //}}} Request Handlers
  
  private String buildCalendarText() throws ClientException {
    return buildCalendar(false);
  }

  /**
   * The output is header, one component, then footer. forExport only controls the METHOD line.
   */
  private String buildCalendar(boolean forExport) throws ClientException {
    TextBuffer result = new TextBuffer();

    writeCalendarHeader(result, forExport);
    writeEventProperties(result);
    writeCalendarFooter(result);

    return result.getText();
  }

  /**
   * Also sets the request content type to text/calendar as a side effect. The time zone text is
   * appended verbatim right after the header properties.
   */
  private void writeCalendarHeader(TextBuffer data, boolean forExport) {
    if (recurrence == null) {
      recurrence = new Recurrence();
    }
    
    super.setContentType("text/calendar");

    writeProperty(data,"BEGIN", "VCALENDAR");
    writeProperty(data,"PRODID", getProductId());
    writeProperty(data,"VERSION", version);
    if (forExport) {
      writeProperty(data, "METHOD", "REQUEST");
    }
    if (timeZone != null) {
      data.append(timeZone.getTimeZoneText());
    }
  }

  /**
   * Type 3 throws error 222 because free/busy components cannot be written. Since setEventType
   * limits the value to 0 to 3, the VEVENT default only applies to the initial value.
   */
  private void writeEventProperties(TextBuffer data) {
    String componentName = "VEVENT";
    switch (getEventType()) {
      case 0:
        componentName = "VEVENT"; 
        break;
      case 1:
        componentName = "VTODO";
        break;
      case 2:
        componentName = "VJOURNAL";
        break;
      case 3:
        throw new ClientException(222, "You cannot Put VFREEBUSY events.");
    }

    writeProperty(data, "BEGIN", componentName);
    // writeProperty skips empty values, so unset fields leave no line. PRIORITY and SEQUENCE are
    // always written, because 0 becomes the non-empty string "0".
    writeProperty(data, "UID", getUid());
    writeProperty(data,"DTSTAMP", getDtStamp());
    writeProperty(data,"DTSTART", getDtStart());
    
    // A comma-separated attendee string produces one ATTENDEE line per entry.
    writeList(data,"ATTENDEE", getAttendees());
    writeProperty(data,"CATEGORIES", getCategories());
    writeProperty(data,"CLASS", getClassification());
    writeProperty(data,"COMPLETED", getCompleted());
    writeProperty(data,"CREATED", getCreated());
    writeProperty(data,"DESCRIPTION", getDescription());
    writeProperty(data,"DURATION", getDuration());
    writeProperty(data,"DUE", getDue());
    writeProperty(data,"DTEND", getDtEnd());
    writeProperty(data,"LAST-MODIFIED", getLastModified());
    writeProperty(data,"LOCATION", getLocation());
    writeProperty(data,"ORGANIZER", getOrganizer());
    writeIntProperty(data,"PRIORITY", getPriority());
    writeProperty(data,"RDATE", recurrence.getRDate());
    // Each exception date is paired by position with the matching comma-separated entry in the
    // EXDATE parameters.
    writeListWithParams(data,"EXDATE", recurrence.getExDates(), recurrence.getExDateParams());
    writeProperty(data,"EXRULE", recurrence.getExRule());
    writeProperty(data,"RECURRENCE-ID", recurrence.getRecurrenceId());
    writeProperty(data,"RRULE", recurrence.getRRule());
    writeIntProperty(data,"SEQUENCE", getSequence());
    writeProperty(data,"STATUS", getEventStatus());
    writeProperty(data,"SUMMARY", getSummary());
    writeProperty(data,"TRANSP", getTransp());
    writeProperty(data,"URL", url);
    
    if (alarms == null) {
      alarms = new Vector();
    }
    if (customProps == null) {
      customProps = new Vector();
    }
    
    // Alarm text is appended verbatim, followed by the custom properties, all before the
    // component's END line.
    for (int index = 0; index < alarms.size(); index++) {
      data.append(((Alarm)alarms.elementAt(index)).getAlarmText());
    } 
    
    for (int index = 0; index < customProps.size(); index++) {
      CustomProperty newCustomProp = (CustomProperty)customProps.elementAt(index);
      writePropertyWithParams(data, newCustomProp.getPropertyName(), newCustomProp.getPropertyValue(), newCustomProp.getPropertyParams());
    }
    writeProperty(data,"END", componentName);
  }

  private void writeCalendarFooter(TextBuffer data) {
    writeProperty(data,"END", "VCALENDAR");
  }

  private void writeList(TextBuffer data, String key, String values) {
    writeListWithParams(data, key, values, "");
  }
  
  // Writes one property line per comma-separated value, pairing each with the matching comma-separated parameter.
  private void writeListWithParams(TextBuffer data, String key, String values, String parameters) {
    if (values == null || values.length() <= 0) {
      return;
    }

    String value = "";
    String parameter = "";

    int pos = 0;
    int parmPos = 0;
    // Tracing values "a,b" with parameters "p" gives "K;p:a" and then "K:b". A comma at index 0
    // does not count as a split, so ",a" is written as one value.
    do  {
      pos = values.indexOf(",");
      if (pos > 0) {
        value = values.substring(0, pos); 
        values = values.substring(pos + 1);

        parmPos = parameters.indexOf(",");
        if (parmPos >= 0) {
          parameter = parameters.substring(0, parmPos);
          parameters = parameters.substring(parmPos + 1);
        }
        else {
          parameter = parameters;
          parameters = "";
        }
      }
      else {
        value = values;
        values = "";
        parameter = parameters;
        parameters = "";
      }
      writePropertyWithParams(data, key, value, parameter);
    } while(pos > 0);

  }

  /**
   * Parses a multistatus body. Each response child gets freshly reset fields, its href, status,
   * ETag and calendar data, and is then reported to the listener, once per component or as a bare
   * entry when it has no data.
   */
  private void parseMultiStatus() throws ClientException {
    if (super.getResponseBody().length == 0) {
      // An empty body is reported through reportError with code 701 and returns without throwing.
      reportError(701, "Calendar is empty.");
      return;
    }

    XmlPathHelper xmlParserObj = new XmlPathHelper();
    XmlParser currentNode = new XmlParser(listener, new Object());

    currentNode.setAlignCase(true);
    currentNode.setNormalize(true);
    currentNode.parse(ByteUtil.toText(getResponseBody()));

    currentNode.setXPath("/");
    // Error 700 is thrown when the root element name does not contain "multistatus".
    if (currentNode.getElementName().indexOf("multistatus") == -1)
      throw new ClientException(700, "Unrecognized response.");

    int reps = currentNode.getChildCount();
    for (int x = 0; x < reps; x++) {
      // Resetting per entry keeps values from one response from leaking into the next; the fields
      // read from this entry are set after the reset.
      resetAllFields();

      url = xmlParserObj.selectIndexedText(currentNode, "/multistatus/[%i]/href", x);
      responseStatus = xmlParserObj.selectIndexedText(currentNode, "/multistatus/[%i]/propstat/status", x);
      
      setEtag(xmlParserObj.selectIndexedText(currentNode, "/multistatus/[%i]/propstat/prop/getetag", x));
      calendarData = xmlParserObj.selectIndexedText(currentNode, "/multistatus/[%i]/propstat/prop/calendar-data", x);
      // The status inside propstat is preferred; the response-level status is the fallback.
      if (responseStatus.length() == 0) {
        responseStatus = xmlParserObj.selectIndexedText(currentNode, "/multistatus/[%i]/status", x);
      }
      if (calendarData.length() > 0) {
        parseCalendarText(calendarData, 1);
      }
      else {
        logEventDetail(getUrl(), getResponseStatus(), getEtag(), calendarData);
      }
      
      // flushEvent is called once per response, after all of its reports.
      flushEvent();
    }
  } 

  /**
   * Fills the fields from one component node. Scalar properties are read by name; repeatable
   * children (VALARM, FREEBUSY, ATTENDEE, EXDATE) are collected by walking the child list.
   * Recurrence, alarms and attendees start empty, so values from an earlier component are not
   * mixed in.
   */
  private void parseComponent(XmlParser currentNode, String root) throws ClientException {
    XmlPathHelper xmlParserObj = new XmlPathHelper();
    recurrence = new Recurrence();
    alarms = new Vector();

    setAttendees("");
    
    if (freeBusy == null) {
      freeBusy = new Vector();
    }
    // The type is set to 0 first, so an unrecognized element returns with the type at 0 and the
    // other fields as they were before.
    setEventType(0);
    
    currentNode.setXPath(root);
    String type = currentNode.getElementName();
    if (type.equalsIgnoreCase("VEVENT"))
    {
      setEventType(0);
    }
    else if (type.equalsIgnoreCase("VTODO")) {
      setEventType(1);
    }
    else if (type.equalsIgnoreCase("VJOURNAL")) {
      setEventType(2);
    }
    else if (type.equalsIgnoreCase("VFREEBUSY")) {
      setEventType(3);
    }
    else {
      return;
    } 
    
    // Each of these setters clears calendarText, which is why callers snapshot only after parsing.
    setPriority(xmlParserObj.parseInt(xmlParserObj.selectRelativeText(currentNode, root, "/PRIORITY")));
    setSequence(xmlParserObj.parseInt(xmlParserObj.selectRelativeText(currentNode, root, "/SEQUENCE")));
    setCategories(xmlParserObj.selectRelativeText(currentNode, root, "/CATEGORIES"));
    setClassification(xmlParserObj.selectRelativeText(currentNode, root, "/CLASS"));
    setCompleted(xmlParserObj.selectRelativeText(currentNode, root, "/COMPLETED"));
    setCreated(xmlParserObj.selectRelativeText(currentNode, root, "/CREATED"));
    setDescription(xmlParserObj.selectRelativeText(currentNode, root, "/DESCRIPTION"));
    setDuration(xmlParserObj.selectRelativeText(currentNode, root, "/DURATION"));
    setDue(xmlParserObj.selectRelativeText(currentNode, root, "/DUE"));
    setDtEnd(xmlParserObj.selectRelativeText(currentNode, root, "/DTEND"));
    setLastModified(xmlParserObj.selectRelativeText(currentNode, root, "/LAST-MODIFIED"));
    setLocation(xmlParserObj.selectRelativeText(currentNode, root, "/LOCATION"));
    setOrganizer(xmlParserObj.selectRelativeText(currentNode, root, "/ORGANIZER"));
    recurrence.setRDate(xmlParserObj.selectRelativeText(currentNode, root, "/RDATE"));
    recurrence.setExRule(xmlParserObj.selectRelativeText(currentNode, root, "/EXRULE"));
    recurrence.setRecurrenceId(xmlParserObj.selectRelativeText(currentNode, root, "/RECURRENCE-ID"));
    recurrence.setRRule(xmlParserObj.selectRelativeText(currentNode, root, "/RRULE"));
    setDtStart(xmlParserObj.selectRelativeText(currentNode, root, "/DTSTART"));
    setEventStatus(xmlParserObj.selectRelativeText(currentNode, root, "/STATUS"));
    setSummary(xmlParserObj.selectRelativeText(currentNode, root, "/SUMMARY"));
    setDtStamp(xmlParserObj.selectRelativeText(currentNode, root, "/DTSTAMP"));
    setTransp(xmlParserObj.selectRelativeText(currentNode, root, "/TRANSP"));
    setUid(xmlParserObj.selectRelativeText(currentNode, root, "/UID"));
    // url is assigned directly, so parsing does not go through the overridden setUrl.
    url = xmlParserObj.selectRelativeText(currentNode, root, "/URL");

    int x = 1;
    currentNode.setXPath(root);
    int reps = currentNode.getChildCount();
    // Children are addressed by 1-based index under root.
    for (x = 1; x <= reps; x++)
    {
      currentNode.setXPath(root + "/[" + x + "]");

      //Deal with VALARMS
      if (currentNode.getElementName().equals("VALARM")) { 
        Alarm alarm = new Alarm();
        alarm.loadAlarm(currentNode, root + "/[" + x + "]");
        alarms.addElement(alarm);
      }
      else if (currentNode.getElementName().equals("FREEBUSY")) {
        String dtString = currentNode.getText();
        String fbType   = currentNode.getAttribute("FBTYPE");
        freeBusy.addElement(new FreeBusyEntry(fbType, dtString));
        // Each FREEBUSY entry is both stored and reported immediately, and flushEvent is called
        // once per entry.
        fireFreeBusy(fbType, dtString);
      
        flushEvent();
      }  
      else if (currentNode.getElementName().equals("ATTENDEE") && currentNode.getText().length() > 0) {
        // Attendees are joined with commas; for example "A" followed by a child "B" gives "A,B",
        // which writeList later splits back into separate lines.
        if (attendees.length() > 0) {
          attendees += ",";
        }
        attendees += currentNode.getText();
      }
      else if (currentNode.getElementName().equals("EXDATE") && currentNode.getText().length() > 0) {
        String exDates = recurrence.getExDates();
        if (exDates != null && exDates.length() > 0) {
          exDates += ",";
        }
        exDates += currentNode.getText();
        recurrence.setExDates(exDates);
      }  
    }
  }

  private void parseCalendar(String calendars) throws ClientException {
    parseCalendarText(calendars, 0);
  }

  /**
   * Converts the text to XML, then loads the time zone, the server PRODID and VERSION (defaulting
   * to 2.0). Handler 0 loads only the first matching component into the fields. Handler 1 parses
   * and reports every component under VCALENDAR.
   */
  private void parseCalendarText(String calendar, int handler) throws ClientException {
    String xmlStream = convertIcsToXml(calendar);
    if (debugTrace) {
      fireTransfer(0, 0L, ByteUtil.stringToBytes(xmlStream));
    }
    XmlPathHelper xmlParserObj = new XmlPathHelper();
    XmlParser currentNode = new XmlParser(listener, new Object());

    currentNode.setNormalize(true);
    currentNode.setAlignCase(true);
    currentNode.parse(xmlStream);
    timeZone.loadTimeZone(currentNode);

    serverProductId = xmlParserObj.selectText(currentNode, "/VCALENDAR/PRODID");
    version = xmlParserObj.selectText(currentNode, "/VCALENDAR/VERSION");
    if (version.length() == 0) {
      version = "2.0";
    }

    if (handler == 0) {
      setEventType(0);
      String root = "";
      // Candidates are checked in this order; the first path present wins, so a VEVENT is chosen
      // over a VTODO in the same calendar.
      if (currentNode.hasXPath("/VCALENDAR/VEVENT")) {
        root = "/VCALENDAR/VEVENT";
      }
      else if (currentNode.hasXPath("/VCALENDAR/VTODO")) {
        root = "/VCALENDAR/VTODO";
      }
      else if (currentNode.hasXPath("/VCALENDAR/VJOURNAL")) {
        root = "/VCALENDAR/VJOURNAL";
      }
      else if (currentNode.hasXPath("/VCALENDAR/VFREEBUSY")) {
        root = "/VCALENDAR/VFREEBUSY";
      }
      else {
        return;
      }
      parseComponent(currentNode, root);
    }
    else if (handler == 1) {
      String statusCode;
      // tempEtag keeps the ETag set before updateEtag replaces it from the response headers. A
      // multistatus entry's getetag is therefore still used when the response carries no ETag
      // header.
      String tempEtag = getEtag();
      int x = 0;
      String currentEtag;  
      String requestUrl;
      updateEtag();

      // The multistatus status takes priority; otherwise the HTTP status line is used.
      statusCode = (getResponseStatus().length() > 0 ? getResponseStatus() : getStatusLine());
      currentEtag = (getEtag().length() > 0 ? getEtag() : tempEtag);
      String tempCalData = calendarData;
      // The URL parsed from the multistatus href is preferred; otherwise the request URL is used.
      requestUrl = (url.length() > 0 ? url : super.getUrl());

      String root = "/VCALENDAR";
      currentNode.setXPath(root);

      int reps = currentNode.getChildCount();
      for (x = 1; x <= reps; x++)
      {
        String elementName = root + "/[" + x + "]";
      
        currentNode.setXPath(elementName);
        String type = currentNode.getElementName();

        if (type.equalsIgnoreCase("VEVENT") ||
            type.equalsIgnoreCase("VTODO") ||
            type.equalsIgnoreCase("VJOURNAL") ||
            type.equalsIgnoreCase("VFREEBUSY")) {

          if (debugTrace) {
            tempCalData = currentNode.getXmlText();
          }
          parseComponent(currentNode, elementName);
          // parseComponent may have set url from the component's URL property, and that value then
          // replaces the request URL for this report.
          logEventDetail(url.length() > 0 ? url : requestUrl, statusCode, currentEtag, tempCalData);
          flushEvent();
        } 
      }
    }
  }

  /**
   * Line endings are normalized to CRLF and the text is split into name/value fields. BEGIN and
   * END become opening and closing tags, and every other property becomes an element with its
   * value escaped. For example "DTSTART;TZID=X" with value V becomes "<DTSTART
   * TZID=X>V</DTSTART>".
   */
  private String convertIcsToXml(String s) throws ClientException {
    TextBuffer result = new TextBuffer();
    Vector saveVector = new Vector();

    StringBuffer data = new StringBuffer();

    // Normalize all line endings to CRLF.
    for (int i = 0; i < s.length(); i++) {
      // A bare "\n" gets a "\r" before it and a bare "\r" gets a "\n" after it, so "A\nB" becomes
      // "A\r\nB". Because of the i > 0 guard, a "\n" at index 0 is kept as it is.
      if (i > 0 && s.charAt(i) == '\n' && s.charAt(i - 1) != '\r') {
        data.append('\r');
      }
      data.append(s.charAt(i));
      if (s.charAt(i) == '\r' && (i == s.length() - 1 || s.charAt(i + 1) != '\n')) {
        data.append('\n');
      }
    }
  
    s = data.toString();

    FieldParser.parseFields(saveVector, s);

    for (int i = 0; i < saveVector.size(); i++) {
      NameValuePair save = (NameValuePair)saveVector.elementAt(i);

      if (save.nameEquals("BEGIN")) {
        result.append("<" + save.getValue() + ">\r\n");
      }
      else if (save.nameEquals("END")) {
        result.append("</" + save.getValue() + ">\r\n");
      }
      else {
        StringTokenizer tokenizedVal = new StringTokenizer(save.getName(), ";"); //Break on ; (params)
        
        // The first ';'-separated token is the element name; the rest are appended, separated by
        // spaces, as attribute text.
        String mainElement = tokenizedVal.nextToken(); //Get the start element properly formated
        String parameters = "";
        while (tokenizedVal.hasMoreTokens()) {
          parameters += " " + tokenizedVal.nextToken();
        } 

        result.append("<" + mainElement + parameters + ">"); //Add the start element & parameters
        //Data values
        String props = save.getValue().replaceAll("\r\n ", "");
        result.append(escapeXml(props));
        result.append("</" + mainElement + ">\r\n"); //End element

      }
    }
    
    return result.getText();
  }

  /**
   * Takes the ETag from the last response's headers, or an empty string when the header is absent.
   */
  private void updateEtag() throws ClientException {
    NameValuePair etagProp = FieldParser.findField(responseHeaders, "ETag");
    if (etagProp == null) {
      setEtag("");
    }
    else {
      setEtag(etagProp.getValue());
    }  
  }

  /**
   * An empty or null text clears the snapshot. Otherwise the text is stored and the alarms,
   * free/busy entries, custom properties, time zone and recurrence are snapshotted through their
   * copy helpers, for isCalendarUnchanged to compare against.
   */
  private void setCalendarText(String _calendarText) {
    if (_calendarText == null || _calendarText.length() == 0) {
      clearSnapshot();
      return;
    } 

    calendarText = _calendarText;


    savedAlarms = new Vector(); //Alarm
    savedFreeBusy = new Vector(); //FreeBusyEntry
    savedCustomProps = new Vector(); //CustomProperty

    for (int i = 0; alarms != null && i < alarms.size(); i++) {
       savedAlarms.addElement(Alarm.copyAlarm(alarms.get(i)));
    }
    for (int i = 0; freeBusy != null && i < freeBusy.size(); i++) {
      savedFreeBusy.addElement(FreeBusyEntry.copyEntry(freeBusy.get(i)));
    }
    for (int i = 0; customProps != null && i < customProps.size(); i++) {
      savedCustomProps.addElement(CustomProperty.copyProperty(customProps.get(i)));
    }

    savedTimeZone = CalendarTimeZone.copyTimeZone(timeZone);
    savedRecurrence = Recurrence.copyRecurrence(recurrence);
  }

  /**
   * Resetting calendarText as well makes the next isCalendarUnchanged return false straight away.
   */
  private void clearSnapshot() {
    calendarText = "";
    savedAlarms = null;
    savedFreeBusy = null;
    savedCustomProps = null;
    savedTimeZone = null;
    savedRecurrence = null;
  }

  /**
   * The scalar setters clear calendarText themselves, but the collections, time zone and
   * recurrence can be edited through their getters without any setter being called. So each one is
   * compared with its snapshot. Any mismatch, such as one alarm added to an empty list (sizes 1
   * and 0), clears the snapshot and returns false.
   */
  private boolean isCalendarUnchanged() {
    if (calendarText == null || calendarText.length() <= 0) {
      clearSnapshot();
      return false;
    }
    Vector current = alarms;
    Vector saved = savedAlarms;
    if (current == null) {
      current = new Vector();
    }
    if (saved == null) {
      saved = new Vector();
    }
    if (current.size() != saved.size()) {
      clearSnapshot();
      return false;
    }  
    for (int i = 0; i < current.size(); i++) {
      if (!Alarm.sameAlarm(current.get(i), saved.get(i))) {
        clearSnapshot();
        return false;
      }  
    }

    current = freeBusy;
    saved = savedFreeBusy;
    if (current == null) {
      current = new Vector();
    }
    if (saved == null) {
      saved = new Vector();
    }
    if (current.size() != saved.size()) {
      clearSnapshot();
      return false;
    } 
    for (int i = 0; i < current.size(); i++) {
      if (!FreeBusyEntry.sameEntry(current.get(i), saved.get(i))) {
        clearSnapshot();
        return false;
      }  
    }

    current = customProps;
    saved = savedCustomProps;
    if (current == null) {
      current = new Vector();
    }
    if (saved == null) {
      saved = new Vector();
    }
    if (current.size() != saved.size()) {
      clearSnapshot();
      return false;
    } 

    for (int i = 0; i < current.size(); i++) {
      if (!CustomProperty.sameProperty(current.get(i), saved.get(i))) {
        clearSnapshot();
        return false;
      }  
    }

    // The time zone and recurrence are compared last, with the type-specific same* helpers.
    if (!CalendarTimeZone.sameTimeZone(timeZone, savedTimeZone)) {
      clearSnapshot();
      return false;
    }    

    if (!Recurrence.sameRecurrence(recurrence, savedRecurrence)) {
      clearSnapshot();
      return false;
    }  
    return true;
  }
  
  /**
   * Replaces the five XML special characters with entity references; for example "a<b&c" becomes
   * "a&lt;b&amp;c".
   */
  private static String escapeXml(String data) {
    StringBuffer safeCalendar = new StringBuffer();
    for (int i = 0; i < data.length(); i++) {
       char c = data.charAt(i);
       switch (c) {
         case '<' : 
           safeCalendar.append("&lt;"); 
           break; 
         case '>' : 
           safeCalendar.append("&gt;"); 
           break; 
         case '&' : 
           safeCalendar.append("&amp;"); 
           break; 
         case '\'' : 
           safeCalendar.append("&apos;"); 
           break; 
         case '"' : 
           safeCalendar.append("&quot;"); 
           break; 
         default : 
          safeCalendar.append(c);
             break;  
       }
    }

    return safeCalendar.toString();
  }


  //{{{ Calendar Builder Helpers
  static void openTag(TextBuffer data, String nsPrefix, String tag) {
    openTagWithAttrs(data, nsPrefix, tag, "");
  }

  /**
   * A space is inserted only when the attribute text does not already start with one, so
   * writeRange's " end=..." output is not double-spaced.
   */
  static void openTagWithAttrs(TextBuffer data, String nsPrefix, String tag, String attributes) {
    data.append("<"+ nsPrefix + tag);
    if (attributes.length() > 0) {
      if (attributes.charAt(0) != ' ') {
        data.appendChar(' ');
      }
      data.append(attributes);
    }
    data.append(">\r\n");
  }
  
  static void closeTag(TextBuffer data, String nsPrefix, String tag) {
    data.append("</" + nsPrefix + tag + ">\r\n");
  }

  static void writeIntElement(TextBuffer data, String nsPrefix, String tag, int value) { 
    writeIntElementWithAttrs(data, nsPrefix, tag, value, "");
  }

  static void writeIntElementWithAttrs(TextBuffer data, String nsPrefix, String tag, int value, String attributes) { 
    writeElementWithAttrs(data, nsPrefix, tag, ""+value, attributes);
  }

  static void writeElement(TextBuffer data, String nsPrefix, String tag, String value) {
    writeElementWithAttrs(data, nsPrefix, tag, value, "");
  }  

  /**
   * A null or empty value gives a self-closing element; for example an empty getetag with prefix
   * "D:" writes "<D:getetag/>". Otherwise the value is escaped between the opening and closing
   * tags.
   */
  static void writeElementWithAttrs(TextBuffer data, String nsPrefix, String tag, String value, String attributes) {
    data.append("<"+ nsPrefix + tag);
    
    if (attributes.length() > 0) {
      if (attributes.charAt(0) != ' ') {
        data.appendChar(' ');
      }
      data.append(attributes);
    }
   
    //Build Closing tags too.
    if (value == null || value.length() == 0) {
      data.append("/>\r\n");
    }
    else {
      data.append(">" + escapeXml(value) + "</" + nsPrefix + tag + ">\r\n");
    }
  } 

  static void writeIntProperty(TextBuffer data, String name, int value) {
    writeIntPropertyWithParams(data, name, value, "");
  }

  static void writeProperty(TextBuffer data, String name, String value) {
    writePropertyWithParams(data, name, value, "");
  }

  static void writeIntPropertyWithParams(TextBuffer data, String name, int value, String attributes) {
    writePropertyWithParams(data, name, "" + value, attributes);
  }  
  
  /**
   * Writes nothing for a null or empty value. Otherwise it produces "NAME;params:value" followed
   * by CRLF, and the ';' is added only when parameters are present.
   */
  static void writePropertyWithParams(TextBuffer data, String name, String value, String attributes) {
    if (value != null && value.length() > 0) {
      data.append(name);
      if (attributes.length() > 0) {
        data.append(";"+attributes);
      } 
      data.append(":" + value + "\r\n");
    }
  }
  //}}} Calendar Builder Helpers

  @Override
  protected String config(ConfigSetting propid) throws ClientException {
    if (propid.isSetting("FullRequest")) {
      // The raw request head and body are concatenated as they were last sent.
      return ByteUtil.toText(requestHead) + ByteUtil.toText(requestBody.getBytes());
    }
    if (propid.isSetting("FullResponse")) {
      // Status line, header text and body are joined with CRLF.
      return (super.getStatusLine() + "\r\n" + super.getResponseHeaderText() + "\r\n" + ByteUtil.toText(super.getResponseBody()));
    }
    if (propid.isSetting("Version")) {
      if (propid.isRead()) {
        return version;
      }
      version = propid.getSettingValue();
      return "";
    }
    if (propid.isSetting("ServerVersion")) {
      if (propid.isRead()) {
        return serverVersion;
      }
      serverVersion = propid.getSettingValue();
      return "";
    }
    if (propid.isSetting("ProductId")) {
      if (propid.isRead()) {
        return productId;
      }
      productId = propid.getSettingValue();
      return "";
    }  
    if (propid.isSetting("ServerProductId")) {
      if (propid.isRead()) {
        return serverProductId;
      }
      serverProductId = propid.getSettingValue();
      return "";
    }
    if (propid.isSetting("DebugTrace")) {
      if (propid.isRead()) {
        return debugTrace ? "True" : "False";
      }
      // Turns on the XML trace and component text reporting in parseCalendarText.
      debugTrace = propid.getSettingBool();
      return "";
    }
    if (propid.isSetting("AuthScheme")) {
      if (propid.isRead()) {
        return (""+super.getAuthScheme());
      }
      super.setAuthScheme(propid.getSettingInt());
      return "";
    }  
    if (propid.isSetting("ExpandRecurringEvents")) {
      if (propid.isRead()) {
        return (expandRecurring ? "True" : "False");
      }
      expandRecurring = propid.getSettingBool();
      return "";
    }
    if (propid.isSetting("DueDate")) {
      if (propid.isRead()) {
        return getDue();
      }
      setDue(propid.getSettingValue());
      return "";
    } 
   
    // Reading StartCalendar clears the builder and writes the header, each BuildEvent read appends
    // the current fields as one component, and reading EndCalendar appends the footer and returns
    // the whole text. Writes to these settings do nothing.
    if (propid.isSetting("StartCalendar")) {
      if (propid.isRead()) {
        calendarBuilder.clear();
        writeCalendarHeader(calendarBuilder, false);
      }
      return "";
    }
    if (propid.isSetting("BuildEvent")) {
      if (propid.isRead()) {
        writeEventProperties(calendarBuilder);
      }
      return "";
    } 
    if (propid.isSetting("EndCalendar")) {
      if (propid.isRead()) {
        writeCalendarFooter(calendarBuilder);
      }
      else {
        return "";
      }
      
      return calendarBuilder.getText();
    }     

    if (propid.isSetting("RecurrenceExceptionDatesAttrs")) {
      if (propid.isRead()) {
        return recurrence.getExDateParams();
      }
      // These parameters pair by position with the comma-separated exception dates when EXDATE
      // lines are written.
      recurrence.setExDateParams(propid.getSettingValue());
      return "";
    }
    return super.config(propid);
  }
}
