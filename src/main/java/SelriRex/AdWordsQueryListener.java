/*
 * Links the session's entry registry to one application listener. registerListener subscribes this
 * object under a query and the column's dependency key, and getEntries reads the registry's
 * current entries for that pair. notifyListener, invoked as the registry callback, passes the
 * values to the stored listener as an array of column metadata.
 */
package SelriRex;

import java.util.Vector;

public class AdWordsQueryListener implements EntriesProvider, EntriesCallback
{
	private DriverSession session;
	private EntriesListener listener;
	
	public AdWordsQueryListener (DriverSession session)
	{
		this.session = session;
	}
	
	public void registerListener (String query, ColumnMetadata column, EntriesListener appListener)
	{
		DependencyKey dep = ((DependentColumn)column).getDependency();
		// Only one listener is kept; a later registration replaces it for every subscription.
		this.listener = appListener;
		session.entryRegistry.subscribe (query, dep, this);
	}
	
	public ColumnMetadata[] getEntries (String query, ColumnMetadata column)
	{
		DependencyKey dep = ((DependentColumn)column).getDependency();
		Vector values = session.entryRegistry.lookup (query, dep);
		if (values == null) { return null; }
		return (ColumnMetadata[])values.toArray (new ColumnMetadata[0]);
	}
	
	public void notifyListener (Vector values)
	{
		if (listener == null || values == null) { return; }
		listener.onEntries ((ColumnMetadata[])values.toArray (new ColumnMetadata[0]));
	}
}
