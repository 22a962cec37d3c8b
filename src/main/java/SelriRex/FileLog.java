/*
 * Appends one line per call to a log file, each prefixed with its level in brackets.
 */
package SelriRex;

import java.io.FileWriter;
import java.io.IOException;

/**
 * A log file that lines are appended to, each with its level.
 */
public class FileLog {
	private final String path;

	private FileLog(String path) {
		this.path = path;
	}

	public static FileLog open(String path) {
		return new FileLog(path);
	}

	public void write(int level, String message) throws ReplicationException {
		// Append mode keeps earlier lines, and the writer is closed after every line, so nothing
		// stays buffered between calls.
		try (FileWriter out = new FileWriter(path, true)) {
			out.write("[" + level + "] " + message + System.lineSeparator());
		} catch (IOException e) {
			// I/O failures become ReplicationException naming the log path.
			throw new ReplicationException("FileLog", "Cannot write to the log " + path + ": " + e.getMessage());
		}
	}
}
