/*
 * Writes output straight to a RandomAccessFile and lets callers record named positions, jump back
 * to one, then return. mark stores a name and the file pointer in parallel vectors; seekToMark
 * saves the current pointer before seeking, and restoreMarkPosition goes back to it.
 */
package SelriRex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

class RandomAccessOutput implements OutputTarget {

  private boolean		closeOnFinish = false;
  private RandomAccessFile	file;

  long		markPosition = 0;
  Vector	markNames = new Vector();
  Vector	markPositions = new Vector();

  public void setCloseOnFinish(boolean on) {
    closeOnFinish = on;
  }

  public RandomAccessOutput(RandomAccessFile file) {
    this.file = file;
  }

  public void write(byte[] buf, int offset, int len) throws IOException {
    file.write(buf, offset, len);
  }

  public void write(int value) throws IOException {
    file.write(value);
  }

  public void flush() throws IOException {
      // This method is a stub.
  }

  public void close() throws IOException {
    try {
      // Drops anything past the current pointer before the optional close; the finally still
      // closes when truncation throws.
      file.setLength(file.getFilePointer());
    } finally {
      if (closeOnFinish) file.close();
    }
  }
  
  public boolean markSupported() {
    return false;
  }

  public void mark(String markName) throws IOException {
    markNames.add(markName);
    markPositions.add(file.getFilePointer());
  }

  // Returns true if found
  public boolean seekToMark(String markName) throws IOException {
    markPosition = file.getFilePointer();
    // Searches newest first, so a reused name finds its latest mark. E.g. pointer at 250, mark "h"
    // at 100: the file seeks to 100 and markPosition holds 250.
    for (int i = markNames.size() - 1; i >= 0; i--) {
      if (((String) markNames.get(i)).equals(markName)) {
        file.seek(((Long) markPositions.get(i)).longValue());
        return true;
      }
    }
    return false;
  }
  
  public void truncateAtPosition() throws IOException {
    file.setLength(file.getFilePointer());
  }

  public void restoreMarkPosition() throws IOException {
    file.seek(markPosition);
  }
  
}
