package SelriRex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * A 7z archive opened for listing and extraction. open reads the archive database into entries
 * (FileEntry items); extract writes the items into extractDirectory through an ArchiveExtractor,
 * reporting progress to the ProgressCallback when one is set.
 */
class ArchiveSession
{
	/**
	 * open replaces this with a copy of archive.files; extract walks archive.files, not this
	 * vector.
	 */
	public Vector entries = new Vector();
	public long totalBytes = 0;
	public long bytesExtracted = 0;
	public boolean useFullPath = true;
	/** Where items are written; it ends with a separator. */
	public String extractDirectory = "";
	public boolean aborted = false;
	public boolean restoreFileTimes = true;
	/** When set, extract writes the items' bytes here, one after another, and opens no file. */
	public OutputStream outputStream = null;

	private final String archiveFile;
	private final String password;
	private ProgressCallback progress = null;
	private InStream inStream = null;
	private SevenZipArchive archive = null;

	ArchiveSession(String archiveFile, String password)
	{
		this.archiveFile = archiveFile;
		this.password = password;
	}

	public void setProgressCallback(ProgressCallback callback)
	{
		progress = callback;
	}

	/** Reads the archive database; a password is needed only when the header is encrypted. */
	public void open()
	{
		try
		{
			// A failure to open the file is rethrown as ProviderException.
			inStream = new InStream(archiveFile);
		}
		catch (IOException e)
		{
			throw new ProviderException(e);
		}
		// open must run before extract, which reads archive.files and archive.folders.
		archive = new SevenZipArchive(inStream, password);
		archive.readDatabase();
		entries = new Vector(archive.files);
	}

	public Vector getItems()
	{
		return entries;
	}

	/** Extracts every item into directory: directories and empty files first, then each folder. */
	public void extract(String directory)
	{
		// The separator is added only when it is missing, so item names can be appended directly.
		extractDirectory = directory.endsWith(File.separator) ? directory : directory + File.separator;
		ArchiveExtractor extractor = new ArchiveExtractor(this);
		// Every item is selected before updateSizes runs.
		extractor.selectAll();
		extractor.updateSizes();
		for (int i = 0; i < archive.files.size(); i++)
		{
			FileEntry file = archive.files.get(i);
			// Items without a stream, such as directories and empty files, belong to no folder;
			// they are created here with CRC 0.
			if (!file.hasStream())
			{
				extractor.openOutputStream(file.index, file.isDirectory);
				extractor.finishItem(file.index, 0);
			}
		}
		for (int i = 0; i < archive.folders.size(); i++)
		{
			Folder folder = archive.folders.get(i);
			// The password is applied to each folder before that folder is decoded.
			SevenZipArchive.applyPassword(folder, i, extractor, false, password);
			SevenZipArchive.extractFolder(folder, folder.packStreams, "", inStream, extractor);
		}
	}

	public void close()
	{
		// close before open does nothing.
		if (archive != null)
			archive.closeIfOpen();
	}

	public String getPassword()
	{
		return password;
	}

	public boolean isStreaming()
	{
		return outputStream != null;
	}

	public boolean hasNameMapping()
	{
		return false;
	}

	public String mapName(String name)
	{
		return name;
	}

	/** Writes the data handed on to outputStream; reports the bytes extracted so far and their share of the selected total. */
	public void fireProgress(int index, byte[] data, int offset, int length)
	{
		// Bytes are written only in streaming mode; null data only reports progress.
		if (data != null && outputStream != null)
		{
			try
			{
				outputStream.write(data, offset, length);
			}
			catch (IOException e)
			{
				throw new ProviderException(e);
			}
		}
		if (progress != null)
			progress.onProgress(bytesExtracted, totalBytes == 0 ? 100 : (int) (bytesExtracted * 100 / totalBytes));
	}

	/** Existing files are replaced. */
	public boolean fireFileReplace(String[] fileName, int index) throws IOException
	{
		return true;
	}

	/** A Unix mode (when attribute 0x8000 is set) or the read-only flag (0x01). */
	public void applyAttributes(File file, int attributes) throws IOException
	{
		// Flag 0x8000 means the high 16 bits hold a Unix mode; only its low 9 permission bits are
		// used.
		if ((attributes & 0x8000) != 0)
		{
			int mode = attributes >>> 16;
			Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
			PosixFilePermission[] all = PosixFilePermission.values();
			// values() runs OWNER_READ through OTHERS_EXECUTE, matching mode bits 8 down to 0;
			// mode 0644 gives owner read/write, group read, others read.
			for (int bit = 0; bit < 9; bit++)
				if ((mode & (1 << (8 - bit))) != 0)
					perms.add(all[bit]);
			// This throws UnsupportedOperationException on file systems without POSIX attributes.
			Files.setPosixFilePermissions(file.toPath(), perms);
		}
		else if ((attributes & 0x01) != 0)
			file.setReadOnly();
	}

	/**
	 * These hooks are empty: no item is skipped, and errors and warnings are dropped.
	 */
	public void fireBeginFile(int index, boolean[] skip)
	{
	}

	public void fireError(int code, String message)
	{
	}

	public void fireWarning(String message, int code, int index, String name)
	{
	}

	public void fireDirectoryMapping(String name)
	{
	}

	public void fireEndFile(int index)
	{
	}

	public void doEvents(int wait)
	{
	}
}
