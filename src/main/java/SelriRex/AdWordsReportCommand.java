/*
 * Builds an AdWords report definition from request properties, posts it over HTTP and passes the
 * response text to outputCsv. executeReport assembles the XML request body and creates an
 * HttpRequester with this object as its listener. Byte chunks handed to appendBytes collect in a
 * shared buffer, which executeReport decodes once post and disconnect return. The ResultListener
 * callbacks do nothing, so the response is read only through that buffer.
 */
package SelriRex;

import java.io.ByteArrayOutputStream;

public class AdWordsReportCommand extends AdWordsConnector implements ResultListener, TransferListener {

	private static final String DOWNLOAD_FORMAT = "GZIPPED_CSV";
	/**
	 * Filled by appendBytes and never reset, so its contents keep growing across repeated
	 * executeReport calls on one instance.
	 */
	private ByteArrayOutputStream csvBuffer = new ByteArrayOutputStream();

	/**
	 * Describes the command as XML: its inputs, the common inputs and a wildcard output, since the
	 * columns depend on the report type.
	 */
	public String getInfo() {
		StringBuffer xml = new StringBuffer();

		xml.append("<rsb:info desc='Sends an XML request to the AdWords API.'>");
		xml.append(infoInputs);
		xml.append(infoCommonInputs);

		xml.append("<rsb:output name='*' desc='output varies depending on the report type.' />");
		xml.append("</rsb:info>");

		return xml.toString();
	}

	public void executeReport(PropertyBag props) throws ReplicationException {
		String apiVersion = props.getProperty("apiversion");

		// The API version fills the namespace URL below, so a missing or empty value stops the
		// call before any request is built.
		if (StringUtils.isNullOrEmpty(apiVersion)) {
			throw AdWordsMessages.newFormattedException("Google AdWords Core",
					AdWordsMessages.MSG_SCHEMA_VERSION_INVALID, new Object[0]);
		}

		String reportType = props.getProperty("reportType");
		// Each comma-separated column name becomes its own fields element, e.g. "Id,Clicks" gives
		// two fields elements.
		String selectColumns[] = StringUtils.split(props.getProperty("selectColumns"), true, ",");
		String filter = props.getProperty("filter");
		String dateRange = props.getProperty("dateRange");

		String dateRangeType = "";
		// Any dateRange value selects CUSTOM_DATE; without one the report covers LAST_7_DAYS.
		if (! StringUtils.isNullOrEmpty(dateRange)) {
			dateRangeType = "<dateRangeType>CUSTOM_DATE</dateRangeType>";
		} else {
			dateRangeType = "<dateRangeType>LAST_7_DAYS</dateRangeType>";
		}

		// The body is posted as the __rdxml form value. Its namespace is reportUrlFormat with the
		// API version filled in.
		StringBuilder request = new StringBuilder("__rdxml=<reportDefinition xmlns=\"" +
				StringUtils.format(reportUrlFormat, new String[] { apiVersion }) + "\">");
		request.append("<selector>");
		for (String columnName : selectColumns) {
			request.append("<fields>" + columnName + "</fields>");
		}

		// The filter and dateRange values are appended verbatim inside the selector, so callers
		// must pass ready-made XML fragments.
		if (!StringUtils.isNullOrEmpty(filter)) {
			request.append(filter);
		}

		if (! StringUtils.isNullOrEmpty(dateRange)) {
			request.append(dateRange);
		}
		request.append("</selector>");
		request.append("<reportName>Custom " + reportType + "</reportName>");
		request.append("<reportType>" + reportType + "</reportType>");
		request.append(dateRangeType);
		request.append("<downloadFormat>" + DOWNLOAD_FORMAT + "</downloadFormat>");
		request.append("</reportDefinition>");

		HttpRequester http = new HttpRequester(this);

		// A test file's contents replace the built request, letting the command run without
		// calling the live service.
		if (props.getProperty("__httptestfile") != null) {
			http.setContent(StringUtils.readFile(props, props.getProperty("__httptestfile")));
		} else {
			http.setContent(buildRequest(props, StringUtils.format(reportUrlFormat, new String[] { apiVersion }), request.toString()));
		}
		http.config("WriteToProgressEvent=True");
		http.reset();

		http.post("");
		http.disconnect();

		// The buffer is read only after post and disconnect have returned, and its bytes are
		// decoded as UTF-8.
		String csvText = StringUtils.decode(csvBuffer.toByteArray(), "utf-8");
		outputCsv(csvText, props);
	}

	public void onColumnNames(int columnCount, String[] values) {
		// ignore
	}

	public void onColumnFlags(int columnCount, boolean[] caseSensitive) {
		// ignore
	}

	public void onRowCount(int rowCount) {
		// ignore
	}

	public void onFieldValue(String values, int rowIndex, int columnIndex, String fieldName, boolean[] imageFlags) {
		// ignore
	}

	public void onRowValues(String[] values, boolean[] imageFlags) {
		// ignore
	}

	@Override
	public void appendBytes(byte[] bytes, String key, long length, int offset) {
		// Null chunks are skipped. The offset and length arguments are ignored and the whole array
		// is written.
		if (bytes == null) {
			return;
		}
		csvBuffer.write(bytes, 0, bytes.length);
	}

}
