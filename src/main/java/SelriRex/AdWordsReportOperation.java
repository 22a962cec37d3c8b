/*
 * Runs a Google AdWords report query and turns the returned rows into output, up to an optional
 * row limit. execute reads the `_query` and `_connection` variables and puts the report type,
 * select columns and types, filter and an optional date range on `input`. It then runs
 * `AdWordsReportCommand` with this object as the row listener, and `processRow` decides which rows
 * are pushed. `useDefaultFields` and `buildSelectColumns` share the lazily loaded
 * `selectColumnNames` and `fieldRows`, so the column listing command is not rerun once it has
 * returned rows.
 */
package SelriRex;

/**
 * This class is the backing stub for the GetAdWordsReportData operation
 */
public class AdWordsReportOperation extends AdapterOperation implements RowListener, OperationStub {
  /**
   * Set at the start of `execute`; `buildSelectColumns` and `useDefaultFields` read both, so they
   * must be assigned before column building runs.
   */
  private ColumnMetadata queryRow, connectionRow;
  /**
   * Cached column metadata and split select list, filled by whichever of `useDefaultFields` or
   * `buildSelectColumns` reaches them first.
   */
  private ColumnMetadata[] fieldRows;
  private String[] selectColumnNames;
  /**
   * `rowCount` counts rows pushed so far; a `rowLimit` of zero or less means no limit (see
   * `processRow`).
   */
  private int rowCount = 0;
  private int rowLimit = 0;
  
  /**
   * Return the metadata for this operation so it can be used from a dynamic workflow not using replicators.
   *
   * @return string that contains XML metadata for the this stub
   */
  public String getMetadata() {
    StringBuffer meta = new StringBuffer();
    meta.append("<rsb:info                     desc='Perform a Google AdWords operation for the AdWords API.'>");
    meta.append("<input name='*'               desc='Inputs may vary for various operations.' />");
    meta.append("<output name='id'             desc='Id of the returned entity.' />");
    meta.append("<output name='*'              desc='Entities may be returned with many values.' />");
    meta.append("</rsb:info>");
    return meta.toString();
  }

  /**
   * Select the contents of the input report to send to AdWords.
   *
   * @param ctx operation context
   * @throws ReplicationException for any unhandled errors that occur while executing the operation
   */
  public void execute(OperationContext ctx) throws ReplicationException {
    prepare(ctx);
    LanguageService ls = (LanguageService)context.getService("language.service");
    queryRow = ls.getVariable("_query");
    connectionRow = ls.getVariable("_connection");
    input.setAttribute("query:table", queryRow.getValue("table"));
    input.setAttribute("connectionobject", connectionRow.getValue("connectionobject"));

    // The report type comes from the context rather than the query row, and is required before any
    // column lookup is attempted.
    if (StringUtils.isNullOrEmpty(context.getAttribute("reportType"))) {
      throw AdWordsMessages.newFormattedException("GetAdWordsReportData",
          AdWordsMessages.MSG_REPORT_TYPE_MISSING, new Object[0]);
    }
    input.setAttribute("reportType", context.getAttribute("reportType"));
    // `toInt`'s fallback of 0 is treated as unlimited by `processRow`.
    rowLimit = StringUtils.toInt(queryRow.getValue("limit"), 0);

    // Runs after `reportType` and the connection object are on `input`, since the column listing
    // is collected with this same input.
    buildSelectColumns();
    input.setAttribute("filter", queryRow.getValue("AdWordsFilter"));

    String startDate = queryRow.getValue("AdWordsStartDate");
    String endDate = queryRow.getValue("AdWordsEndDate");
    // One date alone is refused; with both the range is parsed.
    if(!StringUtils.isNullOrEmpty(startDate) && StringUtils.isNullOrEmpty(endDate) ||
        StringUtils.isNullOrEmpty(startDate) && !StringUtils.isNullOrEmpty(endDate)) {
      throw AdWordsMessages.newFormattedException("GetAdWordsReportData",
          AdWordsMessages.MSG_DATE_RANGE_INCOMPLETE, new Object[0]);
    }
    // Testing only `startDate` suffices because the check above leaves both dates set or neither.
    if(!StringUtils.isNullOrEmpty(startDate)) {
      try {
        // If formatting fails, `startDate` keeps its raw value, so the error message shows the
        // date as entered.
        startDate = StringUtils.formatDate(startDate, "yyyyMMdd");
      } catch(Exception e) {
        throw AdWordsMessages.newFormattedException("GetAdWordsReportData",
            AdWordsMessages.MSG_START_DATE_INVALID, new Object[] {startDate});
      }
      try {
        endDate = StringUtils.formatDate(endDate, "yyyyMMdd");
      } catch(Exception e) {
        throw AdWordsMessages.newFormattedException("GetAdWordsReportData",
            AdWordsMessages.MSG_END_DATE_INVALID, new Object[] {endDate});
      }

      // Sent as an XML fragment whose min and max are the reformatted yyyyMMdd strings; with no
      // dates the attribute is not set at all.
      input.setAttribute("dateRange", "<dateRange><min>" + startDate + "</min><max>" + endDate + "</max></dateRange>");
    }
    
    // Each returned row is passed to `processRow` on this object, which decides whether it becomes
    // output.
    context.runCommandForEach(new AdWordsReportCommand(), input, this);
  }

  /**
   * Returns true when default fields should be selected: the connection allows it
   * (`usedefaultfields`, default true) and the select list is "*" or names every available column.
   * Names compare case-insensitively with display names or column names according to
   * `useDisplayNames`. Example: fields Clicks and Cost with select "cost,clicks" give true, but
   * "Clicks" alone gives false.
   */
  private boolean useDefaultFields(boolean useDisplayNames) throws ReplicationException {
    if(!StringUtils.toBoolean(connectionRow.getValue("usedefaultfields"), true)) {
      return false;
    }
  
    if(this.selectColumnNames == null) {
      this.selectColumnNames = StringUtils.split(queryRow.getValue("selectcolumns"), true, ",");
    }
    
    if(selectColumnNames.length <= 0 || !selectColumnNames[0].equals("*")) {
      if(fieldRows == null) {
        fieldRows = context.collectRows(new ListColumnsCommand(), input);
      }
      
      for (ColumnMetadata colMetaData : fieldRows) {
        boolean foundColumn = false;
        String sColMetaDataColumnName = useDisplayNames ? colMetaData.getValue("other:displayname") :
            colMetaData.getValue("ColumnName");
        
        for (String selectColumnName : selectColumnNames) {
          if (selectColumnName.toLowerCase().equals(sColMetaDataColumnName.toLowerCase())) {
            foundColumn = true;
            break;
          }
        }
        
        if (!foundColumn) {
          return false;
        }
      }
    }
    
    return true;
  }

  /**
   * Fills `selectColumns` and `selectTypes` on `input` as parallel comma lists, choosing default
   * fields, all fields for "*", or the named columns in the order given. A named column may be
   * matched by display name, but its ColumnName is what is sent. Throws for an unmatched name, or
   * when nothing is selected, such as defaults chosen with no field flagged as default.
   */
  private void buildSelectColumns() throws ReplicationException {
    StringBuilder sbSelectColumns = new StringBuilder();
    StringBuilder sbSelectTypes = new StringBuilder();
    boolean useDisplayNames = StringUtils.toBoolean(connectionRow.getValue("usedisplaynames"), false);
    boolean useDefaults = useDefaultFields(useDisplayNames);
    
    // These repeat the lazy loads because `useDefaultFields` returns early, without filling them,
    // when default fields are turned off.
    if(selectColumnNames == null) {
      this.selectColumnNames = StringUtils.split(queryRow.getValue("selectcolumns"), true, ",");
    }
    if(fieldRows == null) {
      this.fieldRows = context.collectRows(new ListColumnsCommand(), input);
    }
    
    if(useDefaults) {
      appendColumns(true, sbSelectColumns, sbSelectTypes);
    } else if(selectColumnNames.length > 0 && selectColumnNames[0].equals("*")) {
      appendColumns(false, sbSelectColumns, sbSelectTypes);
    } else {
      for (String selectColumnName : selectColumnNames) {
        boolean foundColumn = false;
        
        for (ColumnMetadata colMetaData : fieldRows) {
          String sColMetaDataColumnName = useDisplayNames ? colMetaData.getValue("other:displayname") : colMetaData.getValue("ColumnName");
          
          if (!sColMetaDataColumnName.toLowerCase().equals(selectColumnName.toLowerCase())) {
            continue;
          }
          
          foundColumn = true;

          // Type rule: no internal type gives "unspecified", an internal type with a values list
          // gives "enum", otherwise the internal type lowercased, e.g. internaltype "Long" with no
          // values gives "long".
          String internalType = colMetaData.getValue("other:internaltype");
          String values = colMetaData.getValue("values");
          if(StringUtils.isNullOrEmpty(internalType)) {
            internalType = "unspecified";
          } else if(!StringUtils.isNullOrEmpty(values)) {
            internalType = "enum";
          }
          
          if(sbSelectColumns.length() > 0) {
            sbSelectColumns.append(",");
          }
          sbSelectColumns.append(colMetaData.getValue("ColumnName"));
  
          if(sbSelectTypes.length() > 0) {
            sbSelectTypes.append(",");
          }
          sbSelectTypes.append(internalType.toLowerCase());
          // Stops at the first matching field, so a name matching several fields adds only one
          // column.
          break;
        }
        
        if(!foundColumn) {
          throw AdWordsMessages.newFormattedException("GetAdWordsReportData",
              AdWordsMessages.MSG_UNRECOGNIZED_COLUMN, new Object[] {selectColumnName});
        }
      }
    }
    
    if(sbSelectColumns.length() == 0) {
      throw AdWordsMessages.newFormattedException("GetAdWordsReportData",
          AdWordsMessages.MSG_NO_COLUMNS, new Object[0]);
    }
    input.setAttribute("selectColumns", sbSelectColumns.toString());
    input.setAttribute("selectTypes", sbSelectTypes.toString());
  }
  
  /**
   * Appends every field, or with `useDefaults` only those whose `other:defaultfield` is true,
   * applying the same type rule as `buildSelectColumns`.
   */
  private void appendColumns(Boolean useDefaults, StringBuilder sbSelectColumns, StringBuilder sbSelectTypes) throws ReplicationException {
    for (ColumnMetadata colMetaData : fieldRows) {
      if(!useDefaults || (useDefaults && StringUtils.toBoolean(colMetaData.getValue("other:defaultfield"), false))) {
        String columnName = colMetaData.getValue("ColumnName");

        String internalType = colMetaData.getValue("other:internaltype");
        String values = colMetaData.getValue("values");
        if(StringUtils.isNullOrEmpty(internalType)) {
          internalType = "unspecified";
        } else if(!StringUtils.isNullOrEmpty(values)) {
          internalType = "enum";
        }

        if(sbSelectColumns.length() > 0) {
          sbSelectColumns.append(",");
        }
        sbSelectColumns.append(columnName);

        if(sbSelectTypes.length() > 0) {
          sbSelectTypes.append(",");
        }
        sbSelectTypes.append(internalType.toLowerCase());
      }
    }
  }
  
  /**
   * Perform an action for a single row in the table.
   *
   * @param colMetaData column contents
   * @throws ReplicationException for any unhandled errors that occur while executing the operation
   */
  public void processRow(ColumnMetadata colMetaData) throws ReplicationException {
    // Rows past the limit are still delivered but not pushed: with `rowLimit` 2, rows one and two
    // are output and the rest are dropped.
    if (rowLimit <= 0 || rowCount < rowLimit) {
      rowCount++;
      context.pushOutput();
    }
  }
}
