package SelriRex;

/**
 * The folders of a 7z archive.
 */
class FolderList extends java.util.ArrayList<Folder> {
}
