package SelriRex;

// Interface specifying operations for handling records, and inserts/updates,
// as well as logging messages

interface RecordHandler {
  
  // Lookup record on destination
  public LookupResult lookupRecord(DataRecord record) throws ReplicationException;  
  
  // Insert record into destination
  public void handleRecord(DataRecord record, boolean added) throws ReplicationException;  
  
  // Log message
  public void handleMessage(String message);

}
