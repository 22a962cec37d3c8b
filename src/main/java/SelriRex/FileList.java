package SelriRex;

/**
 * The file entries of a 7z archive.
 */
class FileList extends java.util.ArrayList<FileEntry> {
}
