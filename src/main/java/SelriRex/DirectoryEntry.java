package SelriRex;

/**
 * One entry of a remote directory listing; the value is the raw listing line.
 */
public class DirectoryEntry {
	/**
	 * All fields are final; an entry does not change after it is made.
	 */
	private final String name;
	private final String value;
	private final long size;
	private final String type;
	private final boolean directory;

	DirectoryEntry(String name, String value, long size, String type, boolean directory) {
		this.name = name;
		this.value = value;
		this.size = size;
		this.type = type;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public long getSize() {
		return size;
	}

	public String getType() {
		return type;
	}

	public boolean isDirectory() {
		return directory;
	}
}
