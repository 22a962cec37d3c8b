/*
 * Carries the settings of a calendar query or free/busy report. The strings default to empty, the
 * component type to 0, and calendar data is returned by default. splitCustomFilter parses the
 * custom filter into the parallel vectors filterNames and filterValues. It has to be called again
 * after the filter changes, because the vectors are not updated on their own.
 */
package SelriRex;

import java.util.Vector;

/**
 * What a calendar query or free/busy report asks for: time ranges (UTC, "20240101T000000Z"),
 * the component type (0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY, 4 any), a UID, custom property
 * filters ("NAME=text,NAME2"; a bare name tests that the property is present) and extra XML.
 */
public class ReportFilter {
  private String startDate = "";
  private String endDate = "";
  private String recurStart = "";
  private String recurEnd = "";
  private String alarmStart = "";
  private String alarmEnd = "";
  private String uidFilter = "";
  private String customFilter = "";
  private String extraXml = "";
  private int componentType = 0;
  private boolean returnCalendarData = true;

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String value) {
    startDate = value;
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String value) {
    endDate = value;
  }

  public String getRecurStart() {
    return recurStart;
  }

  public void setRecurStart(String value) {
    recurStart = value;
  }

  public String getRecurEnd() {
    return recurEnd;
  }

  public void setRecurEnd(String value) {
    recurEnd = value;
  }

  public String getAlarmStart() {
    return alarmStart;
  }

  public void setAlarmStart(String value) {
    alarmStart = value;
  }

  public String getAlarmEnd() {
    return alarmEnd;
  }

  public void setAlarmEnd(String value) {
    alarmEnd = value;
  }

  public String getUidFilter() {
    return uidFilter;
  }

  public void setUidFilter(String value) {
    uidFilter = value;
  }

  public String getCustomFilter() {
    return customFilter;
  }

  public void setCustomFilter(String value) {
    customFilter = value;
  }

  public String getExtraXml() {
    return extraXml;
  }

  public void setExtraXml(String value) {
    extraXml = value;
  }

  public int getComponentType() {
    return componentType;
  }

  public void setComponentType(int value) {
    componentType = value;
  }

  public boolean isReturnCalendarData() {
    return returnCalendarData;
  }

  public void setReturnCalendarData(boolean value) {
    returnCalendarData = value;
  }

  /**
   * Parallel lists: index i of filterNames pairs with index i of filterValues. Both stay empty
   * until splitCustomFilter runs.
   */
  Vector filterNames = new Vector();
  Vector filterValues = new Vector();

  /** Fills filterNames and filterValues from the custom filter. */
  public void splitCustomFilter() {
    // Clearing first lets the method run again after setCustomFilter without keeping stale
    // entries.
    filterNames.clear();
    filterValues.clear();
    for (String item : StringUtils.split(customFilter, true, ',')) {
      int eq = item.indexOf('=');
      // Text before the first '=' is the name and the rest is the value. For example,
      // "SUMMARY=Team, LOCATION" gives names SUMMARY and LOCATION with values "Team" and "". A
      // bare name gets an empty value, meaning only presence is tested.
      filterNames.add(eq < 0 ? item : item.substring(0, eq).trim());
      filterValues.add(eq < 0 ? "" : item.substring(eq + 1).trim());
    }
  }
}
