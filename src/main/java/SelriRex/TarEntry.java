/*
 * Holds metadata for one TAR entry: its name, a path or input stream as the data source, owner and
 * group, size, type, link and position in the archive. Permissions are checked as three octal
 * digits and stored as an 8-byte field of '0','1','0','0', the digits and a NUL byte, and every
 * constructor starts with "644". setFileType keeps the special flag in step with link and device
 * types. getFileSize returns the stored compressed size once a header offset is set, and otherwise
 * the length of the file at filePath.
 */
package SelriRex;

import java.io.File;
import java.io.InputStream;

/**
 * An entry defines a single file within the TAR. An entry has a name, a path, a size, user and group names, a uid,
 * permissions and a type.
 */
public class TarEntry {
    /**
     * setFileType sets this to true for symlinks and character devices and to false for hard
     * links.
     */
    private boolean      special    = false;
    private boolean      sparse     = false;
    private int              uid    = 0;
    private int        linkIndex    = -1;
    private int         fileType    = TYPE_NORMAL;
    private String    userName    = "";
    private String    fileName    = "";
    private String    filePath    = "";
    private String   groupName    = "";
    private String    linkName    = "";
    private String magicVersion    = "";
    private long        size    = 0;
    /**
     * -1 means no header offset is set, which makes getFileSize measure the file at filePath
     * instead.
     */
    private long headerOffset    = -1;
    private long  dataPosition    = 0;
    /**
     * -1 until set; getFileSize returns it as it stands when a header offset is set.
     */
    private long compressedSize    = -1;
    /**
     * The 8-byte field from toOctalBytes; the permission digits are at indexes 4 to 6.
     */
    private byte[] permissionBytes    = null;
    private byte[] checksumBytes    = null;
    private InputStream inputStream    = null;

    /**
     * File type definitions
     */
    public final static int TYPE_NORMAL        = 0;
    public final static int TYPE_HARD_LINK     = 1;
    public final static int TYPE_SYMLINK       = 2;
    public final static int TYPE_CHAR_DEVICE   = 3;

    /**
     * For "755" the result is '0','1','0','0','7','5','5',0. Only the first three source bytes are
     * used, so the source needs at least three bytes.
     */
    static public byte[] toOctalBytes(byte[] source) {
        byte[] result = new byte[8];
        fillOctalBytes(source, result);
        return result;
    }

    static public void fillOctalBytes(byte[] source, byte[] output) {
        output[0] = '0';
        output[1] = '1';
        output[2] = '0';
        output[3] = '0';
        output[4] = source[0];
        output[5] = source[1];
        output[6] = source[2];
        output[7] = 0;
    }

    public TarEntry(String name, String path) {
        fileName = name;
        filePath = path;
        setPermissions("644");
    }

    public TarEntry(String name, InputStream data) {
        fileName = name;
        inputStream = data;
        setPermissions("644");
    }

    /**
     * The name is the part after the last separator of either kind: "dir\\sub/a.txt" gives
     * "a.txt".
     */
    public TarEntry(String path) {
        filePath = path;
        fileName = getBaseName(path);
        setPermissions("644");

    }

    public TarEntry() {
        setPermissions("644");
    }

    /**
     * Checks if an entry is a special entry.
     *
     * @return boolean A boolean argument.
     */
    public boolean isSpecial() {
        return special;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public long getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    public long getHeaderOffset() {
        return headerOffset;
    }

    public int getLinkIndex() {
        return linkIndex;
    }

    public long getDataPosition() {
        return dataPosition;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * An entry with headerOffset 512 returns compressedSize, which may still be -1 if never set.
     * An entry without an offset whose path does not exist also returns -1.
     */
    public long getFileSize() {
        if (headerOffset != -1) {
            return compressedSize;
        } else {
            if (new File(filePath).exists()) {
                return new File(filePath).length();
            } else {
                return -1;
            }

        }

    }

    public int getFileType() {
        return fileType;
    }

    public String getGroupName() {
        return groupName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getLinkName() {
        return linkName;
    }

    public boolean isSparse() {
        return sparse;
    }

    public String getPermissionsString() {
        // Reads the three digits at indexes 4 to 6, so "644" comes back from the field built by
        // setPermissions.
        return ByteUtil.bytesToString(permissionBytes, 4, 3);
    }

    public byte[] getPermissionBytes() {
        return permissionBytes;
    }

    public byte[] getChecksumBytes() {
        return checksumBytes;
    }

    public String getMagicVersion() {
        return magicVersion;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeaderOffset(long headerOffset) {
        this.headerOffset = headerOffset;
    }

    public void setLinkIndex(int linkIndex) {
        this.linkIndex = linkIndex;
    }

    public void setDataPosition(long dataPosition) {
        this.dataPosition = dataPosition;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
        // TYPE_NORMAL leaves special as it was.
        if (fileType == TYPE_HARD_LINK) {
            special = false;
        }

        if (fileType == TYPE_SYMLINK) {
            special = true;
        }

        if (fileType == TYPE_CHAR_DEVICE) {
            special = true;
        }
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setLinkName(String linkName) {
        // null is stored as "", so getLinkName never returns null through this setter.
        this.linkName = linkName == null ? "" : linkName;
    }

    public void setSparse(boolean sparse) {
        this.sparse = sparse;
    }

    public void setPermissionBytes(byte[] permissions) {
        this.permissionBytes = permissions;
    }

    public void setChecksumBytes(byte[] checksum) {
        this.checksumBytes = checksum;
    }

    public void setMagicVersion(String magicVersion) {
        this.magicVersion = magicVersion;
    }

    /**
     * Searches for the last path separator in the specified path. Both the last Unix ("/") and the last Windows ("\")
     * path separator are considered, to support mixed paths.
     *
     * @param path the specified path to search.
     *
     * @return int the position of the last path separator if found, -1 otherwise.
     */
    protected static int lastSeparatorIndex(String path) {
        int pathDOSPos        = path.lastIndexOf('\\');
        int pathUnix        = path.lastIndexOf('/');
        // Taking the larger index handles mixed paths: "a/b\\c" gives 3, the position of the
        // backslash.
        return Math.max(pathUnix, pathDOSPos);
    }

    /**
     * Gets the base name of a file name, i.e. the part after the last path separator. Both Unix and DOS path
     * separators are recognized.
     *
     * @param path the specified path to process.
     *
     * @return String Returns the base name.
     */
    public static String getBaseName(String path) {
        int idx = lastSeparatorIndex(path);

        // Without a separator the whole path is the name; a trailing separator gives "".
        if (idx == -1) {
            return path;
        }

        return path.substring(idx + 1);
    }

    public void setPermissions(String permissions) {
        byte[] perms    = ByteUtil.stringToBytes(permissions);

        // Exactly three digits from '0' to '7' are accepted; "0644" (four digits) and "8xx" both
        // give error 129.
        if (perms.length != 3) {
            throw new ArchiveException(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
        }

        for (int d = 0; d < 3; d++) {
            if ((perms[d] < '0') || (perms[d] > '7')) {
                throw new ArchiveException(129, "Invalid tar permissions format. Must be three digits from 0 to 7.");
            }
        }

        permissionBytes = TarEntry.toOctalBytes(perms);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The no-argument constructor sets "644", which the copied permission bytes then replace.
        // Group name, sparse flag, link index, data position and checksum bytes are not set here,
        // so they keep the defaults of a new entry.
        TarEntry entry = new TarEntry();
        entry.setUid(uid);
        entry.setUserName(userName);
        entry.setSize(size);
        entry.setFileName(fileName);
        entry.setHeaderOffset(headerOffset);
        entry.setFilePath(filePath);
        entry.setCompressedSize(compressedSize);
        entry.setInputStream(inputStream);
        entry.setPermissionBytes(ByteUtil.copy(permissionBytes));
        entry.setMagicVersion(magicVersion);
        entry.setFileType(fileType);
        entry.setLinkName(linkName);
        // Set after setFileType, so the source's special flag replaces whatever setFileType
        // derived.
        entry.setSpecial(special);

        return entry;

    }
}
