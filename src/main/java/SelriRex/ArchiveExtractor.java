package SelriRex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Implementation of the IExtractor interface.
 * This class is used in extractions to handle processing events.
 * As data is extracted, it is sent out to the files or output stream as necessary.
 *
 */
class ArchiveExtractor implements IExtractor
{
	private ArchiveSession session;
	private ByteStore dataStore;
	private OutputStream outputStream;
	private BitVector selectedItems;
	private File outputFile;

	/**
	 * Constructor.
	 * @param archive Archive object whose data will be extracted.
	 */
	public ArchiveExtractor(ArchiveSession archive)
	{
		dataStore = new ByteStore();
		outputStream = null;
		// Holds one flag per archive item, indexed like session.getItems(). The constructor clears
		// every flag.
		selectedItems = new BitVector();

		outputFile = null;

		session = archive;

		//Initialize extraction items:
		for (int i=0; i < session.getItems().size(); i++)
			selectedItems.add(false);
	}

	/**
	 * Selects all items for extraction.
	 */
	public void selectAll()
	{
		for(int i=0; i<session.getItems().size(); i++)
			selectedItems.set(i, true);
	}

	/**
	 * Selects a specific item for extraction.
	 * @param index Number of the item.
	 * @param selected Flag indicating whether the item is selected or cleared.
	 */
	public void setSelected(int index, boolean selected)
	{
		selectedItems.set(index, selected);
	}

	/**
	 * Determines if a specific item is designated as selected or cleared.
	 * @param index Number of the item.
	 * @return True if item is selected; false is item is cleared.
	 */
	public boolean isSelected(int index)
	{
		return selectedItems.get(index);
	}

	/**
	 * Calculates size of data extracted by totaling up sizes of items selected.
	 */
	public void updateSizes()
	{
		// Resets both counters and sets totalBytes to the sum of the selected sizes; for example,
		// selected items of 100 and 250 bytes give 350.
		session.totalBytes = 0L;
		session.bytesExtracted = 0L;

		for (int i=0; i<session.getItems().size(); i++) {
			ArchiveItem item = (ArchiveItem)session.getItems().get(i);

			if (selectedItems.get(i))
				session.totalBytes += item.getSize();
		}
	}

	/**
	 * Gets the OutputStream used to receive the item processed during the extraction.
	 * @param index Current item number to process.
	 * @param async When true, only the item's directory is created and no stream is returned.
	 * @return The stream used for the received item, or null.
	 */
	public OutputStream openOutputStream(int index, boolean async)
	{
		ArchiveItem item = (ArchiveItem)session.entries.elementAt(index);
		
		// Let the begin-file handler decide whether the item is skipped.
		boolean ignore = !selectedItems.get (index);
		// The begin-file handler may change result[0] to skip a selected item or to process an
		// unselected one.
		boolean[] result = { ignore };
		session.fireBeginFile (index, result);

		//indicate we do not want to process any data for this item
		if (result[0])
		{
			// A selected item that the handler skipped still counts its full size, so
			// bytesExtracted can still reach totalBytes.
			if ( !ignore ) 
			{
				session.bytesExtracted += item.getSize();
			}

			return null;
		}

		//dummy up bytes extracted until we know whether we have to do any processing of data
		if (ignore)
		{
			session.bytesExtracted += item.getSize();
		}

		if (session.hasNameMapping()) 
		{
			item.setName (session.mapName(item.getName()));
		}

		if (async) 
		{
			if (item.getName().length() > 0 && session.useFullPath) 
			{
				// Names that are absolute or climb with '..' are refused before they are joined to
				// extractDirectory.
				if (!isRelativeInside(item.getName()))
				{
					throw new ProviderException ("Item name points outside the extraction directory: " + item.getName());
				}
				String s = session.extractDirectory + item.getName();
				if (new File(s).exists() == false) 
				{
					if (new File(s).mkdirs() == false) 
					{
						// A failed mkdirs is reported through the error event instead of being
						// thrown; extraction continues and no stream is returned.
						session.fireError (113, "Failed to create necessary directories.");
					}
				}
			}
		} 
		else
		{
			if (session.isStreaming()) 
			{
				return null;
			}

			outputFile = resolveFile(index);

			// A null file means the file-replace handler declined the item, so the item gets no
			// stream.
			if (outputFile != null) 
			{
				try 
				{
					File parent = outputFile.getParentFile();
					// mkdirs also returns false when the directory already exists, so its result
					// is not used. A parent that could not be created surfaces as
					// FileNotFoundException.
					if (parent != null) parent.mkdirs();
					outputStream = new FileOutputStream(outputFile);
					session.fireProgress(index,null,0,0);
					return outputStream;
				} 
				catch (FileNotFoundException e) 
				{
					throw new ProviderException(e);
				}
			}
		}
		return null;
	}

	/**
	 * Resolves the desired destination path for the item, prefixing the extraction
	 * directory when full paths are used.
	 * @param index Current item number to process.
	 * @return The destination file, or null if the item should not be written.
	 */
	private File resolveFile (int index)
	{
		String newname = ((ArchiveItem)session.entries.elementAt(index)).getName();

		if (!isRelativeInside(newname))
		{
			throw new ProviderException ("Item name points outside the extraction directory: " + newname);
		}

		if (!newname.equals("") && session.useFullPath) 
		{
			newname = session.extractDirectory + newname;
		}

		// Pass the filename through the DirectoryMapping event
		session.fireDirectoryMapping (newname);

		// Pass the filename through the FileReplace event
		String[] references = new String[1];
		references[0] = newname;

		try {
			// The handler may rewrite references[0] to change the destination, or return false to
			// skip the item.
			if (!session.fireFileReplace (references, index)) 
			{
				return null;
			}
		} 
		catch (IOException e) 
		{
			throw new ProviderException(e);
		}

		newname = references[0];

		return new File(newname);
	}

	/**
	 * Determines whether an item name is a relative path that stays below
	 * the folder it is extracted into.
	 * @param name The item name.
	 * @return True if the name has no root and does not climb above its base.
	 */
	private static boolean isRelativeInside (String name)
	{
		// 'a/./b' passes. 'a/../../b' normalizes to '../b' and '/tmp/x' has a root, so both fail,
		// as do names the platform cannot parse.
		try
		{
			Path p = Paths.get(name).normalize();
			return p.getRoot() == null && !p.startsWith("..");
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	/**
	 * Receives data bytes during an extraction. This data will be sent to the receiving file or stream.
	 * @param index Current item number to process.
	 * @param bytes Raw data bytes to process.
	 * @param offset Offset into data stream to process.
	 * @param length Length of data bytes to process.
	 */
	public void writeData(int index, byte[] bytes, int offset, int length)
	{
		if (session == null)
			return;

		// Only bytes that go to a file or to the streaming caller are counted.
		if (outputStream != null || session.isStreaming())
		{
			//update bytes extracted for this item
			session.bytesExtracted += length;
		}

		if (selectedItems.get(index))
		{
			if(session.isStreaming())
			{
				session.fireProgress(index, bytes, offset, length);
			}
			else
			{
				session.fireProgress(index, null, 0, 0);
			}
		}

		session.doEvents(0);

		if (session.aborted) 
		{
			// On abort, the partial output is closed and its file deleted before AbortedException
			// is thrown.
			if (outputStream != null) {
				try 
				{
					outputStream.flush();
					outputStream.close();
				} 
				catch(IOException e) 
				{
					throw new ProviderException(e);
				}
			}

			if (outputFile != null)
			{
				outputFile.delete();
			}

			throw new AbortedException("User aborted.");
		} 
	}

	/**
	 * Add item data to the case and close the stream.
	 * @param index Current item number to process.
	 * @param crc CRC of the item to be processed. This is the value found in the archive.
	 */
	public void finishItem(int index, int crc)
	{
		//close the file
		if (outputStream != null)
		{
			try
			{
				outputStream.flush();
				outputStream.close();
				outputStream = null;
			} 
			catch (IOException e) 
			{
				throw new ProviderException(e);
			}
		}

		//set the date
		ArchiveItem item = (ArchiveItem)session.entries.elementAt(index);

		if (outputFile != null && session.aborted == false)
		{
			// If a non-zero crc was provided to us then we need to
			// compare it to the one that was calculated in the class.
			// If they are different then the data has become corrupted.
			int realCrc = item.getCrc();
			// A stored CRC of zero means no CRC is available, so the comparison is skipped.
			if (realCrc != 0 && realCrc != crc)
				throw new ProviderException ("The CRC check is incorrect.");

			if (session.restoreFileTimes) 
			{
				try 
				{
					long time = item.getModifiedTime();
					// A modified time of zero is treated as unknown and left unset. A failure to
					// set the time only raises a warning.
					if (time != 0 && outputFile.setLastModified(time) == false) 
					{
						session.fireWarning("Unable to set file date.", 128, index, item.getName());
					}
				}
				catch (Exception e) 
				{
					session.fireWarning("Unable to set file date.", 128, index, item.getName());
				}
			}

			try {
				session.applyAttributes (outputFile, item.getAttributes());
			} catch (IOException ioExc) {
				throw new ProviderException (ioExc);
			}

			// Cleared so that a later item with no file does not apply the CRC check, time and
			// attributes to this one.
			outputFile = null;
		} 

		session.fireEndFile (index);
	}

	/**
	 * Gets a password for an item which requires a password.
	 * @param index Current item number to process.
	 * @return The password for the item.
	 */
	public String getPassword(int index)
	{
		return session.getPassword();
	}

	/**
	 * Adds a key/value pair to the data store map.
	 * @param key Key to add.
	 * @param value Value associated with key to add.
	 */
	public void putData(String key, byte[] value)
	{
		dataStore.put(key, value);
	}

	/**
	 * Gets the value associated with the key specified from the data store map.
	 * @param key Key to get the value of.
	 * @return The value associated with the key specified.
	 */
	public byte[] getData(String key)
	{
		return dataStore.get(key);
	}
}
