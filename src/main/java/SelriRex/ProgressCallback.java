/*
 * Receives the count of processed bytes and a percentage while work is in progress.
 */
package SelriRex;

interface ProgressCallback {
  public void onProgress(long bytesProcessed, int progressPercent);
}
