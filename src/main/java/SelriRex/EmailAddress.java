/*
 * Holds one e-mail recipient: display name, address, comment and priority, all changeable through
 * setters. Every constructor funnels into the four-argument one, filling omitted parts with empty
 * strings and priority 0. Two instances are equal when address and priority match, whatever their
 * name and comment, and hashCode uses the same two fields.
 */
package SelriRex;

public class EmailAddress extends ListItem {
    
    private String displayName = "";
    private String address = "";
    private String comment = "";
    private int priority = 0;
    
    public EmailAddress() {
	this("", "", "", 0);
    }
    
    public EmailAddress(String address) {
	this("", address, "", 0);
    }
    
    public EmailAddress(String address, int priority) {
	this("", address, "", priority);
    }
    
    public EmailAddress(String displayName,
			String address,
			String comment,
			int priority) {
	this.displayName = displayName;
	this.address = address;
	this.comment = comment;
	this.priority = priority;
    }
    
    public String getDisplayName() {
	return displayName;
    }

    public String getAddress() {
	return address;
    }
    
    public String getComment() {
	return comment;
    }
    
    public int getPriority() {
	return priority;
    }
    
    public void setDisplayName(String name) {
	this.displayName = name;
    }
  
    public void setAddress(String address) {
	this.address = address;
    }
    
    public void setComment(String comment) {
	this.comment = comment;
    }
    
    public void setPriority(int priority) {
	this.priority = priority;
    }

    public String toFormattedString() {
	// With display name N and address A the result is "N" <A>; with an empty name it is the bare
	// address. A null name throws here.
	if(displayName.length() > 0)
	    return "\"" + displayName + "\" <" + address + ">";
	else
	    return address;
    }
    
    // equality determined by address and priority
    public boolean equals(Object object) {
	if(object instanceof EmailAddress) {
	    EmailAddress emailAddress = (EmailAddress) object;
	    // String.equals is case-sensitive, so addresses differing only in letter case are unequal.
	    return address.equals(emailAddress.getAddress()) &&
		priority == emailAddress.getPriority();
	}
	else
	    return false;
    }
    
    // hash from address and priority, as equals compares them
    public int hashCode() {
	return 31 * address.hashCode() + priority;
    }
    
    public Object clone() throws CloneNotSupportedException {
	return super.clone();
    }

}
