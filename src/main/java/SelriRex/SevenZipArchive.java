/*
 * Parses the header of a 7z-style archive from an InStream into the public folders, files and
 * packStreams lists, and provides helpers to open pack streams, set coder passwords and decode
 * folders. readDatabase is the entry point. readStartHeader checks the 32-byte start header, finds
 * and CRC-checks the next header, and loads it into an in-memory buffer. The read* methods then
 * take their bytes from readByte, which serves that buffer first and falls back to inStream once
 * it is used up. An encoded header is decoded through applyPassword and extractFolder, and the
 * decoded bytes become the new buffer; readFilesInfo and readDatabase then tie files to streams
 * and folders.
 */
package SelriRex;

import java.io.IOException;

/**
 * 读取7Z文件的头信息
 *
 */
class SevenZipArchive
{
  /**
   * 7Z文件分析流. @see InStream
   */
  private InStream inStream;

  /**
   * 7Z文件分析流. @see InStream
   * @param inStream
   *          7Z文件分析流.
   */
  public SevenZipArchive(InStream inStream, String password)
  {
      // Keeps the password for later: readEncodedHeader passes it to applyPassword when the header
      // itself must be decoded.
      this.password = password;
    this.inStream = inStream;
  }

  public String getPassword()
  {
      return password;
  }

  /**
   * 7Z文件中文件数据，该文件数据通过合适的分析压缩过程恢复获得。
   * @param stream 7Z文件中文件数据，该文件数据通过合适的分析压缩过程恢复获得。
   * @return 返回获得的7Z文件中文件数据的读取流
   */
  public SubStream openStream(PackStream stream)
  {
      // Builds a SubStream over the shared inStream from the pack stream's offset and size;
      // readDatabase sets these offsets as absolute positions, 32 plus the packed data position.
      return new SubStream(inStream, stream.offset, stream.size);
  }

  /**
   * 关闭输入流的文件句柄
   */
  public void closeStream()
  {
      try
        {
          // An IOException is rethrown as the unchecked ProviderException, as everywhere else in
          // this class.
          inStream.close();
        }
        catch (IOException e)
        {
          throw new ProviderException(e);
        }
  }

  public void setInStream(InStream s)
  {
      inStream = s;
  }

  /**
   * 如果InStream指向的是一个文件句柄，则将其关闭。
   */
  public void closeIfOpen()
  {
      // Unlike closeStream, a null stream is accepted and nothing happens.
      if (inStream != null)
        {
          try
            {
              inStream.close();
            }
            catch (IOException ex)
            {
              throw new ProviderException(ex);
            }
        }
  }


  /**
   * Decodes one folder with a fresh FolderDecoder, calling setFileComment, init, decode and finish
   * in that order and sending the output to callback.
   */
  public static void extractFolder(Folder folder, PackStreamList packStreamList,
                                                                   String fileComment,
          InStream inStream, ExtractCallback callback)

  {
      FolderDecoder folderDecoder = new FolderDecoder();
      folderDecoder.setFileComment(fileComment);
      folderDecoder.init();
      folderDecoder.decode(folder, packStreamList, inStream, callback);
      folderDecoder.finish();
  }


  /**
   * Rebuilds folder.coders from folder.coderInfos, one Coder per CoderInfo in the same order, and
   * gives each coder that requires a password both the password and, for an EncryptedCoder, a key.
   * When force is set or there is no PasswordProvider, providedPassword is used and the key is
   * always derived. Otherwise the provider supplies the password by counter and may return a
   * cached key, and a newly derived key is stored back into it. An unknown method id fails with
   * code 250, and a missing password fails with code 105.
   */
  public static void applyPassword(Folder folder, int counter,
        PasswordProvider pp, boolean force, String providedPassword)
  {

      String password;
      // Clearing first keeps coders matched index for index with coderInfos when this runs again
      // on the same folder.
      folder.coders.clear();
      for (int i = 0; i < folder.coderInfos.size(); i++)
        {
          CoderInfo coderInfo = folder.coderInfos.get(i);
          Coder coder = Coder.create(coderInfo, false);
          if (coder == null)
            throw new ProviderException(250,
                "Unsupported method: " + coderInfo.methodId);
          if (coder.requiresPassword())
            {

              if (force || pp == null)
                {
                  password = providedPassword;
                }
                else
                {
                  password = pp.getPassword(counter);
                }
              // An empty string counts as missing, the same as null.
              if (password == null || password.length() <= 0)
                throw new ProviderException(105,
                    "A password is required, but was not supplied.");
              coder.setPassword(password);
              if (coder instanceof EncryptedCoder)
                {
                  EncryptedCoder encoder = (EncryptedCoder) coder;
                  byte[] key = null;
                  // The provider's key cache is only consulted on the non-forced path; the forced
                  // path used for encoded headers skips the lookup.
                  if (!force && pp != null)
                    {
                      key = pp.getKey(password);
                    }
                  // A null or zero-length key means no cached key, so the key is derived from the
                  // password and, on the non-forced path, cached under that password.
                  if (key == null || key.length <= 0)
                    {
                      try
                        {
                          encoder.deriveKey();
                        }
                        catch (CryptoException e)
                        {
                          throw new ProviderException(e);
                        }
                      if (!force && pp != null)
                        {
                          pp.putKey(password, encoder.getKey());
                        }
                    }
                    else
                    {
                      encoder.setKey(key);
                    }
                }
            }
          folder.coders.add(coder);
        }
  }

  /**
   * Computes a CRC over data[offset, offset + length) with a fresh Crc32 each time; crcOf applies
   * it to the whole array.
   */
  private static int crcOfRange(byte[] data, int offset, int length)
  {
      Crc32 crc = new Crc32();
      crc.update(data, offset, length);
      return crc.getValue();
  }
  private static int crcOf(byte[] data)
  {
      return crcOfRange(data, 0, data.length);
  }



  /**
   * The six bytes the start header must begin with; readStartHeader compares them one by one.
   */
  private byte[] signature = { (byte) '7', (byte) 'z', (byte) 0xBC,

      (byte) 0xAF, (byte) 0x27, (byte) 0x1C };
  private byte major_version;
  private byte minor_version;
  /**
   * The current header bytes set by readStartHeader or readEncodedHeader. While the buffer is
   * non-null, readByte reads from it instead of inStream, and bufferLimit caps how many of its
   * bytes count.
   */
  private byte[] buffer = null;
  private int    bufferPos = 0;
  private int    bufferLimit = 0;
  /**
   * Assigned in the constructor and handed to applyPassword when an encoded header is decoded.
   */
  private String password = null;
    /**
     * Filled by readDatabase: folders and packStreams from the main streams info, files from the
     * files info.
     */
    public FolderList folders = new FolderList ();
    public FileList   files = new FileList ();
    public PackStreamList   packStreams = new PackStreamList ();
    /**
     * headerCompressed is set when the first id after the start header is not 1; encrypted then
     * takes the encoded header folder's isEncrypted value.
     */
    public boolean headerCompressed = false;
    public boolean encrypted = false;

  /**
   * Reads the 32-byte start header through readBytes. After the signature it holds two version
   * bytes and then four little-endian fields: start header CRC at offset 8, next header offset at
   * 12, next header size at 20 and next header CRC at 28. It ends by loading the next header into
   * the parse buffer.
   */
  private void readStartHeader()
  {
    byte[] start_header = new byte[32];
    if (readBytes(start_header, 0, 32) != 32)
      throw new ProviderException("Stream length is too short");
      int pos = 0;
      for (int i = 0; i < signature.length; i++)
        {
          if (start_header[i] != signature[i])
            throw new ProviderException("Invalid signature");
        }
      pos += signature.length;
      major_version = start_header[pos++];
      minor_version = start_header[pos++];
      int start_header_crc;
      long next_offset;
      long next_size;
      int next_crc;
      start_header_crc = readUInt32(start_header, pos);
      pos += 4; // 0  4  Start Header CRC
      next_offset = readUInt64(start_header, pos);
      pos += 8; // 4  8  Next Header Offset
      next_size = readUInt64(start_header, pos);
      pos += 8; // C  8  Next Header Size
      next_crc = readUInt32(start_header, pos);
      pos += 4; // 10 4  Next Header CRC

      if (start_header_crc == 0 && next_offset == 0 && next_size == 0
          && next_crc == 0)
        {
          // Start header is empty: search the tail of the file for the next header
          try
            {
              // table_length is the number of bytes left after the start header; the scan covers
              // at most the last 500 bytes of the file, or all of those bytes if fewer remain.
              long table_length = inStream.length() - inStream.position();
              int  start = 500;
              if (table_length < start)
                {
                  start = (int)table_length;
                }
              byte[] table1 = new byte[start];
              inStream.seek(inStream.length() - start);
              inStream.read(table1, 0, start);
              // The scan walks backwards from the second-to-last byte and stops at the last
              // position where either byte pair occurs; starting at start - 2 keeps end + 1 inside
              // the table.
              int end = start - 2;
              for ( ; end >= 0
                  && (table1[end] != 0x17 || table1[end + 1] != 0x06)
                  && (table1[end] != 0x01 || table1[end + 1] != 0x04); end--)
                {
                }
              // If no pair is found, a file exactly 32 bytes long is taken as empty and returns
              // with no buffer set; any other length fails.
              if (end < 0)
                {
                  if (inStream.length() == 32L)
                    return;
                  throwFormatError("Can not find next header.");
                }
              // The next header is taken to run from the matched pair to the end of the file, e.g.
              // start 500 and a match at end 400 give next_size 100 and next_offset table_length -
              // 100, counted from byte 32. Its CRC is taken from the scanned bytes, the same bytes
              // the later check reads back.
              next_size = start - end;
              next_offset = table_length - next_size;
              next_crc = crcOfRange(table1, end, (int)next_size);
            }
            catch (IOException e)
            {
              throw new ProviderException(e);
            }
      }
      else
      {
        // The start header CRC covers the 20 bytes at offsets 12 to 31, that is the next header
        // offset, size and CRC, but not the signature or the version bytes.
        if (crcOfRange(start_header, 12, 20) != start_header_crc)
          throwFormatError("Header invalid");
      }
      try {
          // The next header must lie wholly inside the file; its offset counts from the end of the
          // 32-byte start header, so the stream seeks to 32 + next_offset.
          if (next_offset < 0 || next_size < 0
              || next_size > inStream.length() - start_header.length - next_offset)
            throwFormatError("Next header invalid");
          inStream.seek (start_header.length + next_offset);
      } catch (IOException e) {
          throw new ProviderException (e);
      }
      // The whole header is held in one byte array, so a size above Integer.MAX_VALUE is rejected.
      if (next_size > Integer.MAX_VALUE)
        throw new ProviderException("The header size is:" + next_size
                                    + ",This version does not support huge array.");
      byte[] table = new byte[(int)next_size];
      readBytes(table, 0, (int)next_size);
      if (crcOf(table) != next_crc)
        throwFormatError("Next header invalid");
      // From here on readByte serves header bytes from this array until it is used up.
      setBuffer(table, (int)next_size);
  }

  /**
   * Switches the parser's byte source to buffer from position 0; readByte drops it once bufferPos
   * reaches limit or the array length.
   */
  private void setBuffer(byte[] buffer, int limit)
  {
      this.bufferPos = 0;
      this.bufferLimit = limit;
      this.buffer = buffer;
  }

  /**
   * Parses the whole header after readStartHeader. Property ids are expected in a fixed order:
   * header or encoded-header marker, archive properties (2), additional streams (3), main streams
   * info (4) and files info (5). An id of 0 after the main streams ends the parse early.
   */
  public void readDatabase() throws ProviderException
  {
      readStartHeader();
      int nid = readIntNumber();
      // A first id that truncates to -1 ends the parse with nothing else read.
      if (nid == -1)
          return;
      ExternalData external_data = new ExternalData();
      // Any first id other than 1 is handled as an encoded header, decoded into the buffer with
      // its packed data counted from byte 32; the readIntNumber that follows drops the first id of
      // the decoded bytes.
      if (nid != 1 /* header */)
        {
          headerCompressed = true;
          readEncodedHeader(32, 0, external_data);
          readIntNumber();
        }
        else
        {
          headerCompressed = false;
          encrypted = false;
        }

      nid = readIntNumber();
      if (nid == 2 /* archive properties */)
        {
          skipProperties();
          nid = readIntNumber();
        }

      if (nid == 3 /* additional streams info */)
        {
          // Additional streams go through the same decoding path with position 0, and their
          // decoded bytes replace the parse buffer.
          readEncodedHeader(0, 0, external_data);
          nid = readIntNumber();
        }

      // readStreamsInfo fills these lists and readFilesInfo consumes them: file_* lists have one
      // entry per unpacked stream, and pack_* lists have one per pack stream.
      LongList  file_size_arr = new LongList ();
      BitVector file_crc_def_arr = new BitVector ();
      IntList   file_crc_arr = new IntList  ();
      LongList  pack_size_arr = new LongList ();
      BitVector pack_crc_def_arr = new BitVector ();
      IntList   pack_crc_arr = new IntList  ();
      IntList   num_un_pack_streams_in_folders = new IntList  ();

        if (nid == 4 /* main streams info */)
        {
              long pack_pos = readStreamsInfo(external_data, 0,
                  pack_size_arr, pack_crc_def_arr, pack_crc_arr, folders,
                  num_un_pack_streams_in_folders, file_size_arr,
                  file_crc_def_arr, file_crc_arr);
            // Pack streams lie back to back from 32 + pack_pos, e.g. pack_pos 0 and sizes 100 and
            // 50 give offsets 32 and 132.
            long pack_offset = 32 + pack_pos;
            for (int i = 0; i < pack_size_arr.size(); i++)
            {
                PackStream pack_stream = new PackStream();
                pack_stream.offset = pack_offset;
                pack_stream.size = pack_size_arr.get(i);
                pack_stream.crc = pack_crc_arr.get(i);
                pack_offset += pack_stream.size;
                packStreams.add(pack_stream);
            }
            // Each folder takes the next consecutive run of pack streams, as many as its
            // packedStreams count; index marks where the next folder's run starts.
            int index = 0;
            for (int i = 0; i < folders.size(); i++)
            {
                Folder folder = folders.get(i);
                folder.numUnpackStreams = num_un_pack_streams_in_folders.get(i);
                folder.packStreams = new PackStreamList();
                for (int j = 0; j < folder.packedStreams.size(); j++)
                {
                    folder.packStreams.add(packStreams.get(index + j));
                }
                index += folder.packedStreams.size();
            }

          nid = readIntNumber();
        }
      IntList files_properties = new IntList ();
        // Ending here leaves files empty and folders without file indices.
        if (nid == 0 /* end */)
        {
            return;
        }

      if (nid != 5 /* files info */)
        throwFormatInvalid();
      // files_properties records which properties were present: 6 when pack sizes exist and 10
      // when file CRCs exist; readFilesInfo then adds 9 and each property it handles.
      if (!pack_size_arr.isEmpty())
        files_properties.add(6);
      if (!file_crc_arr.isEmpty())
        files_properties.add(10);
      readFilesInfo(files, files_properties, file_size_arr, file_crc_arr,
          file_crc_def_arr, external_data);

      // Folder
      int index = 0;
      // Files are shared out in order: a folder claims files until numUnpackStreams of them have a
      // stream. Files without a stream in between still use up an index, and every file passed
      // gets its index and the folder's encryption flag.
      for (int i = 0; i < folders.size(); i++)
        {
          Folder folder = folders.get(i);
          int j = 0;
          // only files that own a stream count towards the folder's streams
          while (j < folder.numUnpackStreams)
            {
              FileEntry fileEntry = files.get(index);
              fileEntry.index = index;
              fileEntry.encrypted = folder.isEncrypted();
              if (fileEntry.hasStream())
                {
                  folder.fileIndices.add(index);
                  folder.fileSizes.add(fileEntry.size);
                  j++;
                }
              index++;
            }
        }

    }

  /**
   * Consumes property ids up to and including the terminating 0.
   */
  private void skipProperties()
  {
      for ( ; ; )
        {
          int nid = readIntNumber();
          if (nid == 0)
            return;
          noOp();
        }
  }


  /**
   * A zero flag byte means the data follows inline. Otherwise an index is read and the parser
   * switches its buffer to that entry of external_data, which must lie between 1 and size() - 1.
   */
  private void readExternalData(ExternalData external_data)
  {
      if (readByte() == 0)
        return;
      int index = readSizeNumber();
      if (index <= 0 || index >= external_data.size())
        throwFormatError("Read External part data error");
      setBuffer(external_data.get(index),
          external_data.get(index).length);
  }

  /**
   * Reads the files info block into fileList: a file count, then typed properties, each followed
   * by its byte size, until id 0. After that, each file in order either takes the next unpacked
   * stream's size and CRC from sizeArray, intArray and defineArray, or takes the next empty-stream
   * slot, where isEmptyFile decides between an empty file and a directory.
   */
  private void readFilesInfo(FileList fileList, IntList properties,
                                          LongList sizeArray,
                                         IntList intArray,
                                         BitVector defineArray,
                                         ExternalData external_data)

  {
      fileList.clear();
      int numFiles = readSizeNumber();
      // The file count is limited to the number of stream sizes plus eight per remaining byte,
      // e.g. 3 sizes and 10 bytes left allow at most 83 files.
      if (numFiles < 0 || numFiles > sizeArray.size() + 8L * remainingBytes())
        throwFormatInvalid();
      for (int i = 0; i < numFiles; i++)
        fileList.add(new FileEntry());
      properties.add(9);
      BitVector isEmptyStream = new BitVector();
      BitVector isEmptyFile;
      BitVector isAnti;
      int num_empty_streams = 0;
      // Every file starts out as having a stream until an empty-stream property (14) says
      // otherwise.
      fillBits(isEmptyStream, numFiles, false);
      isEmptyFile = new BitVector();
      isAnti = new BitVector();
      num_empty_streams = 0;
      int i;
      for (;;)
      {
          int type = readIntNumber();
          if (type == 0)
            break;

          // The size is used only to skip ids that are unknown or above the threshold; handled
          // properties read their own content instead.
          long size = readNumber();
          boolean skip = false;
          boolean add_prop = true;
          // Ids above 1073741824 are skipped by their size and not recorded.
          if (type > 1073741824)
          {
              skip = true;
          }
          else
          {
          switch (type)
          {
          case 25: // dummy
              // Padding bytes must all be zero, and the property is not added to properties.
              for (long j = 0; j < size; j++)
              {
                  int b = readByte();
                  if (b != 0)
                      throwFormatInvalid();
              }
              add_prop = false;
              break;

          case 14: // empty stream
              // isEmptyStream has one bit per file. Its count of set bits sizes isEmptyFile and
              // isAnti, which properties 15 and 16 index by position among empty streams, not by
              // file position.
              readBitVector(numFiles, isEmptyStream);
              for (int j = 0; j < isEmptyStream.size(); j++)
              {
                  if (isEmptyStream.get(j))
                      num_empty_streams++;
              }

              fillBits(isEmptyFile, num_empty_streams, false);
              fillBits(isAnti, num_empty_streams, false);
              break;

          case 15: // empty file
              readBitVector(num_empty_streams, isEmptyFile);
              break;

          case 16: // anti
              readBitVector(num_empty_streams, isAnti);
              break;

          case 17: // name
              // Names are read one per file, possibly from external data, each as 16-bit units
              // ending in a zero unit.
              readExternalData(external_data);
              for (i = 0; i < fileList.size(); i++) {
                  fileList.get(i).name = readString();
              }
              break;

          case 18: // creation time
          {
              // Times are optional per file; a missing time is read as 0 before it is converted.
              LongList timeArray = new LongList();
              readOptionalUInt64s(external_data, timeArray, numFiles);
              for (int k = 0; k < numFiles; k++)
              {
                  long fileTime = timeArray.get(k);
                  FileEntry fe = fileList.get(k);
                  fe.creationTime = FileEntry.convertFileTime(fileTime);
              }
          }
          break;

          case 19: // access time
          {
              LongList timeArray = new LongList();
              readOptionalUInt64s(external_data, timeArray, numFiles);
              for (int k = 0; k < numFiles; k++)
              {
                  long fileTime = timeArray.get(k);
                  FileEntry fe = fileList.get(k);
                  fe.accessTime = FileEntry.convertFileTime(fileTime);
              }
          }
          break;

          case 20: // modification time
          {
              LongList timeArray = new LongList();
              readOptionalUInt64s(external_data, timeArray, numFiles);
              for (int k = 0; k < numFiles; k++)
              {
                  long fileTime = timeArray.get(k);
                  FileEntry fe = fileList.get(k);
                  fe.modificationTime = FileEntry.convertFileTime(fileTime);
              }
          }
          break;

          case 21: // attributes
          {
              BitVector attribute_array = new BitVector();
              // The defined bits are read before the switch to external data, then a 32-bit value
              // is read for each file whose bit is set.
              readOptionalBits(fileList.size(), attribute_array);
              readExternalData(external_data);
              for (int k = 0; k < numFiles; k++)
              {
                  FileEntry fe = fileList.get(k);

                  fe.hasAttributes = attribute_array.get(k);
                  if (fe.hasAttributes)
                    fe.attributes = readInt32();
              }
          }
          break;

          case 24: // start position
          {
              LongList start_pos_array = new LongList ();
              // Start positions use the same optional 64-bit layout as the times and are stored
              // without conversion.
              readOptionalUInt64s(external_data, start_pos_array, numFiles);
              for (int k = 0; k < numFiles; k++)
              {
                  long startpos = start_pos_array.get(k);
                  FileEntry fe = fileList.get(k);
                  fe.startPos = startpos;
              }
          }
          break;

          // Unknown ids are skipped by their size and not recorded.
          default:
            skip = true;
            add_prop = false;
          }
          }
          if (skip)
            {
              skipBytes(size);
            }
            else if (add_prop)
            {
              properties.add(type);
            }
      }
      int emptyIndex = 0;
      int streamIndex = 0;
      // Example: with isEmptyStream bits 0, 1, 0 and isEmptyFile bit 1, file 0 takes stream 0,
      // file 1 becomes an empty non-directory file of size 0, and file 2 takes stream 1.
      for (i = 0; i < numFiles; i++)
      {
          FileEntry fileEntry = fileList.get(i);
          fileEntry.index = i;
          boolean hasStream = !isEmptyStream.get(i);
          if (hasStream)
            {
              fileEntry.isDirectory = false;
              fileEntry.size = sizeArray.get(streamIndex);
              fileEntry.crc = intArray.get(streamIndex);
              fileEntry.crcDefined = defineArray.get(streamIndex);
              streamIndex++;
          }
          else
          {
              fileEntry.isDirectory = !isEmptyFile.get(emptyIndex);
              isAnti.get(emptyIndex);
              emptyIndex++;
              fileEntry.size = 0;
              fileEntry.crcDefined = false;
          }
      }
  }

  /**
   * Every format failure is raised as ProviderException; throwFormatError adds its detail after
   * the fixed prefix.
   */
  private void throwFormatInvalid() throws ProviderException
  {
      throw new ProviderException("Format invalid");
  }
  private void throwFormatError(String str) throws ProviderException
  {
      throw new ProviderException("Format invalid:" + str);
  }

  /**
   * Handles the sub-blocks of a streams info block until id 0: pack info (6) fills the pack lists,
   * unpack info (7) the folders, and sub streams info (8) the per-stream sizes and CRCs. It
   * returns the packed data position from pack info, or 0 if there was none. Any other id,
   * including ids above 1073741824, fails.
   */
  private long readStreamsInfo(ExternalData external_data,
                                                     long data_offset,
                                                     LongList packed_sizes_array,
                                                     BitVector areCRCsDefined,
                                                     IntList crcs_array,
                                                     FolderList folder_list, IntList
                                                     num_unpacked_streams,
                                                     LongList unpacked_sizes_array,
                                                     BitVector unpacked_crc_defined_array,
                                                     IntList unpacked_crc_array)

  {
      long result = 0;
      for ( ; ; )
        {
          int nid = readIntNumber();
          if (nid > 1073741824)
            throwFormatInvalid();
          switch (nid)
            {
            case 0: // end
              {
                return result;
              }
            case 6: // pack info
              {
                result = readPackInfo(data_offset, packed_sizes_array,
                                      areCRCsDefined, crcs_array);
                break;
              }
            case 7: // unpack info
              {
                readFolders(external_data, folder_list);
                break;
              }
            case 8: // sub streams info
              {
                readSubStreamsInfo(folder_list, num_unpacked_streams,
                                   unpacked_sizes_array,
                                   unpacked_crc_defined_array,
                                   unpacked_crc_array);
                break;
              }
            default:
              throwFormatInvalid();
            }
        }
  }

  /**
   * Works out how many unpacked streams each folder holds (id 13, by default one each) and their
   * sizes and CRCs. Sizes are given for every stream of a folder but the last; the last one's size
   * is the folder's unpack size minus the others, e.g. unpack size 100 and given sizes 30 and 20
   * leave 50 for the third.
   */
  private void readSubStreamsInfo(FolderList folder_list,
                                   IntList num_unpacked_streams,
                                   LongList unpacked_sizes_array,
                                   BitVector unpacked_crc_defined_array,
                                   IntList unpacked_crc_array)
  {
      int nid;
      num_unpacked_streams.clear();
    // Read Sub-Streams Info header.
      for ( ; ; )
        {
          nid = readIntNumber();
          if (nid == 13 /* num unpack stream */)
            {
              for (int i = 0; i < folder_list.size(); i++)
                num_unpacked_streams.add(readSizeNumber());
            }
            else if (nid == 10 || nid == 9 || nid == 0)
            {
              break;
            }
            else
            {
              noOp();
            }
        }

      // Without property 13, every folder holds exactly one stream.
      if (num_unpacked_streams.isEmpty())
        {
          for (int i = 0; i < folder_list.size(); i++)
            num_unpacked_streams.add(1);
        }

      for (int i = 0; i < num_unpacked_streams.size(); i++)
        {
          int numUnpackedStreams = num_unpacked_streams.get(i);
          // A folder with no streams adds no sizes.
          if (numUnpackedStreams == 0)
            continue;
          long sum = 0;
          for (int j = 1; j < numUnpackedStreams; j++)
            {
              if (nid == 9 /* size */)
                {
                  long size = readNumber();
                  unpacked_sizes_array.add(size);
                  sum += size;
                }
            }
          unpacked_sizes_array.add(folder_list.get(i).getUnpackSize() - sum);
        }
      if (nid == 9)
        nid = readIntNumber();

      // A folder with exactly one stream and a folder CRC reuses that CRC, so only the other
      // folders' streams count as digests, e.g. one folder with 1 stream and a known CRC plus one
      // with 3 streams need 3 digests.
      int num_digests = 0;
      int num_tot_streams = 0;
      for (int i = 0; i < folder_list.size(); i++)
        {
          int numStreams = num_unpacked_streams.get(i);
          boolean has_crc = folder_list.get(i).unpackCrcDefined;
          if (numStreams != 1 || !has_crc)
            {
              num_digests += numStreams;
            }
          num_tot_streams += numStreams;
        }
      for ( ; ; )
        {
          if (nid == 10 /* crc */)
            {

              BitVector digestsDefined = new BitVector();
              IntList digests = new IntList();
              readDigests(num_digests, digestsDefined, digests);
              int digestIndex = 0;
              for (int i = 0; i < folder_list.size(); i++)
                {
                  int numStreams = num_unpacked_streams.get(i);
                  Folder folder = folder_list.get(i);
                  // Digests are taken in folder order, skipping folders whose single CRC comes
                  // from the folder itself.
                  if (numStreams == 1 && folder.unpackCrcDefined)
                    {
                      unpacked_crc_defined_array.add(true);
                      unpacked_crc_array.add(folder.unpackCrc);
                    }
                    else
                    {
                      for (int j = 0; j < numStreams; j++, digestIndex++)
                        {
                          unpacked_crc_defined_array.add(digestsDefined
                                                       .get(digestIndex));
                          unpacked_crc_array.add(digests.get(digestIndex));
                        }
                    }
                }
            }
            else if (nid == 0)
            {
              if (unpacked_crc_defined_array.isEmpty())
                {
                  // without kCRC, a folder that holds one stream still gives its own CRC
                  unpacked_crc_array.clear();
                  for (int i = 0; i < folder_list.size(); i++)
                    {
                      Folder folder = folder_list.get(i);
                      boolean folderCrc = num_unpacked_streams.get(i) == 1 && folder.unpackCrcDefined;
                      for (int j = 0; j < num_unpacked_streams.get(i); j++)
                        {
                          unpacked_crc_defined_array.add(folderCrc);
                          unpacked_crc_array.add(folderCrc ? folder.unpackCrc : 0);
                        }
                    }
                }
              return;
            }
            else
            {
              noOp();
            }
          nid = readIntNumber();
        }
  }

  /**
   * Reads the packed data position and the pack stream count, skips ahead to the sizes (9), then
   * reads optional CRCs (10) until 0. Without CRCs every pack stream gets an undefined CRC of 0,
   * so crcs_array has one entry per pack size, as readDatabase expects.
   */
  private long readPackInfo(long base_data_offset, LongList packed_sizes_array,
                              BitVector crcsDefined, IntList crcs_array)
  {
      // Read Pack Info
      long data_offset = readNumber();
      int numPackStreams = readSizeNumber();
      // The count is limited by the bytes left in the header.
      if (numPackStreams < 0 || numPackStreams > remainingBytes())
        throwFormatInvalid();
      skipToProperty(9);
      packed_sizes_array.clear();
      for (int i = 0; i < numPackStreams; i++)
        {
          long packSize = readNumber();
            packed_sizes_array.add(packSize);
        }
      for ( ; ; )
        {
          int nid = readIntNumber();
          if (nid == 0)
            {
              if (crcsDefined.isEmpty())
                {
                  fillBits(crcsDefined, numPackStreams, false);
                  crcs_array.clear();
                  for (int i = 0; i < numPackStreams; i++)
                    crcs_array.add(0);
                }
              return data_offset;
            }
          else if (nid == 10)
            {
              readDigests(numPackStreams, crcsDefined, crcs_array);
            }
          else
            {
              noOp();
            }
        }
  }

  /**
   * Reads the defined bits, then a 32-bit CRC for each defined stream; undefined streams get 0 so
   * digests stays aligned index for index with areDefined.
   */
  private void readDigests(int numStreams, BitVector areDefined, IntList digests)
  {
      readOptionalBits(numStreams, areDefined);
      digests.clear();
      for (int i = 0; i < numStreams; i++)
        {
          int crc = 0;
          if (areDefined.get(i))
            crc = readInt32(); // CRC
          digests.add(crc);
        }
  }

  /**
   * Reads the folder count and each folder's coders, then one unpack size per coder output stream
   * of every folder, then optional folder CRCs (10) until 0.
   */
  private void readFolders(ExternalData external_data, FolderList folder_list)
  {
      skipToProperty(11 /* folder */);
      int num_folders = readSizeNumber();
      readExternalData(external_data);
      folder_list.clear();
      for (int i = 0; i < num_folders; i++)
        {
          Folder folder = new Folder();
          folder_list.add(folder);
          readCoders(folder);
        }
      skipToProperty(12 /* coders unpack size */);
      for (int iFolder = 0; iFolder < num_folders; iFolder++)
        {
          Folder folder = folder_list.get(iFolder);
          int numOutStreams = folder.getNumOutStreams();
          for (int i = 0; i < numOutStreams; i++)
            {
              long size = readNumber();
              folder.unpackSizes.add(size);
            }
        }
      for ( ; ; )
        {
          int nid = readIntNumber();
          if (nid == 0)
            return;
          else if (nid == 10)
            {
              BitVector crcs_defined = new BitVector();
              IntList   crcs_array = new IntList  ();
              readDigests(num_folders, crcs_defined, crcs_array);
              for (int iFolder = 0; iFolder < num_folders; iFolder++)
                {
                  Folder folder = folder_list.get(iFolder);
                  folder.unpackCrcDefined = crcs_defined.get(iFolder);
                  folder.unpackCrc = crcs_array.get(iFolder);
                }
            }
            else
              {
                noOp();
              }
        }
  }

  /**
   * Decodes a compressed or encrypted header. Its streams info describes a folder whose first pack
   * stream starts at pos + streams_pos in the file; that stream is copied into memory, decoded
   * with this archive's password, and made the new parse buffer. It returns the packed data
   * position read from the streams info.
   */
  private long readEncodedHeader(long pos, long additional_stream_packs_offset, ExternalData external_data)
                                   throws ProviderException
  {
      LongList  tmp_pack_sizes_array = new LongList ();
      BitVector tmp_crc_def_array = new BitVector ();
      IntList   tmp_crc_array = new IntList  ();
      FolderList tmp_folder_list = new FolderList();
      long streams_pos = readStreamsInfo(null, additional_stream_packs_offset,
          tmp_pack_sizes_array, tmp_crc_def_array, tmp_crc_array,
          tmp_folder_list, new IntList (), new LongList (),
          new BitVector (), new IntList ());
      Folder folder = tmp_folder_list.get(0);

      PackStreamList tmp_stream_list = new PackStreamList  ();
      // These offsets are relative to the in-memory copy, so the first pack stream starts at 0.
      long tmp_pack_offset = 0;
      for (int i = 0; i < tmp_pack_sizes_array.size(); i++)
        {
          PackStream tmp_pack_stream = new PackStream();
          tmp_pack_stream.offset = tmp_pack_offset;
          tmp_pack_stream.size = tmp_pack_sizes_array.get(i);
          tmp_pack_stream.crc = tmp_crc_array.get(i);
          tmp_pack_offset += tmp_pack_stream.size;
          tmp_stream_list.add(tmp_pack_stream);
        }

      encrypted = folder.isEncrypted();
      folder.numUnpackStreams = 1;
      long[] unpack_sizes = new long[1];
      // The first pack stream's packed size decides how many bytes are copied; it must fit an int
      // and must not run past the end of the file.
      unpack_sizes[0] = tmp_pack_sizes_array.get(0);
      long available;
      try
        {
          available = inStream.length() - (pos + streams_pos);
        }
        catch (IOException e)
        {
          throw new ProviderException(e);
        }
      if (unpack_sizes[0] < 0 || unpack_sizes[0] > Integer.MAX_VALUE
          || unpack_sizes[0] > available)
        throwFormatError("Encoded header size invalid");
      byte[] data = new byte[(int)unpack_sizes[0]];
      SubStream stream = new SubStream(inStream, pos + streams_pos, unpack_sizes[0]);
      stream.read(data, 0, data.length);
      InStream in_stream_helper = null;
      try
        {
          in_stream_helper = new InStream(data);
        }
        catch (IOException e)
        {
          throw new ProviderException(e);
        }
      // force is true, so the stored password is used and the key is always derived; a coder that
      // requires a password fails with code 105 if none was given.
      applyPassword(folder, 0, null, true, password);
      // extract entry data to outBuffer
      ByteArrayOutStream out_buffer = new ByteArrayOutStream("");
      extractFolder(folder, tmp_stream_list, "",
          in_stream_helper, out_buffer);
      byte[] out_buffer_bytes = out_buffer.toByteArray();
      // The decoded header bytes become the parse buffer for the ids that follow.
      setBuffer(out_buffer_bytes, out_buffer_bytes.length);
      return streams_pos;
  }

  /**
   * Reads a folder's coders. Each coder starts with a flag byte: its low four bits give the id
   * length, bit 0x10 means explicit stream counts follow, bit 0x20 means properties follow, and
   * bit 0x80 makes the parse fail. Then come totalStreamOut - 1 bind pairs and the packed input
   * streams: with exactly one, it is the first input not bound by a pair, and otherwise their
   * indices are read.
   */
  private void readCoders(Folder folder)
  {
      int nNumCoders = readSizeNumber();
      folder.coderInfos.clear();
      int totalStreamIn = 0;
      int totalStreamOut = 0;
      for (int i = 0; i < nNumCoders; i++)
        {
          int b = readByte();
          int idSize = (b & 0x0F);

          // The array holds 15 bytes, the largest length four bits allow; a length above 8 is
          // rejected after reading because a long holds only 8 bytes.
          byte[] longID = new byte[15];
          readBytes(longID, 0, idSize);
          if (idSize > 8)
          {
              throwFormatInvalid();
          }
          // The id is big-endian, e.g. id bytes 0A 0B give 0x0A0B.
          long id = 0;
          for (int j = 0; j < idSize; j++) {
            id |= (0xFFL & longID[idSize - 1 - j]) << (8 * j);
          }
          CoderInfo coder_info = CoderInfo.fromId(id);

          folder.coderInfos.add(coder_info);

          // complex coder: explicit stream counts follow
          if ((b & 0x10) != 0)
          {
              coder_info.numInStreams = readSizeNumber();
              coder_info.numOutStreams = readSizeNumber();
            }
            else
            {
              coder_info.numInStreams = 1;
              coder_info.numOutStreams = 1;
            }

          // coder properties follow
          if ((b & 0x20) != 0)
          {
              int prop_size = readSizeNumber();
              if (prop_size < 0 || prop_size > remainingBytes())
                throwFormatInvalid();
              coder_info.properties = new byte[prop_size];
              readBytes(coder_info.properties, 0, prop_size);
            }

          // alternative methods are not supported
          if ((b & 0x80) != 0)
            throwFormatInvalid();
          totalStreamIn += coder_info.numInStreams;
          totalStreamOut += coder_info.numOutStreams;
        }
      // All output streams but one are bound to an input, e.g. two coders with one input and one
      // output each give one bind pair and 2 - 1 = 1 packed stream.
      int num_bind_pairs = totalStreamOut - 1;
      folder.bindPairs.clear();
      for (int i = 0; i < num_bind_pairs; i++)
        {
          BindPair bind_pair = new BindPair();
          bind_pair.inIndex = readSizeNumber();
          bind_pair.outIndex = readSizeNumber();
          folder.bindPairs.add(bind_pair);
        }
      if (totalStreamIn < num_bind_pairs)
        throwFormatInvalid();
      int numPackedStreams = totalStreamIn - num_bind_pairs;

      folder.packedStreams.clear();
      if (numPackedStreams == 1)
        {
          // Picks the lowest-numbered input stream that has no bind pair.
          for (int iStream = 0; iStream < totalStreamIn; iStream++)
            {
              if (folder.findBindPairForInStream(iStream) < 0)
                {
                  folder.packedStreams.add(iStream);
                  break;
                }
            }
          if (folder.packedStreams.size() != 1)
            throwFormatInvalid();
          return;
        }

      for (int i = 0; i < numPackedStreams; i++)
        {
          folder.packedStreams.add(readSizeNumber());
        }
  }

    /**
     * Replaces the contents of bits with new_size copies of value.
     */
    private static void fillBits(BitVector bits, int new_size, boolean value)
    {
        bits.clear ();
        for (int i = 0; i < new_size; i++)
        {
            bits.add (value);
        }
    }

    /**
     * Little-endian: the byte at pos is the least significant.
     */
    private static int readUInt16 (byte[] b, int pos)
    {
        int res = 0;
        for (int i = 0; i < 2; i++)
        {
            res |= (0xFF & b[pos + i]) << (i * 8);
        }
        return res;
    }

    private static int readUInt32 (byte[] b, int pos)
    {
        int res = 0;
        for (int i = 0; i < 4; i++)
        {
            res |= (0xFF & b[pos + i]) << (i * 8);
        }
        return res;
    }

    /**
     * The low half is masked so its sign bit does not spread into the high half, e.g. bytes FF FF
     * FF FF 01 00 00 00 give 0x1FFFFFFFF.
     */
    private static long readUInt64 (byte[] b, int pos)
    {
        long l1 = readUInt32 (b, pos) & 0xFFFFFFFFL;
        long l2 = readUInt32 (b, pos + 4);
        return l1 | (l2 << 32);
    }

    /**
     * The defined bits are read before the switch to external data and the values after it;
     * undefined entries get 0, so values gains exactly new_size entries.
     */
    private void readOptionalUInt64s (ExternalData external_data,
                                       LongList values, int new_size)
    {
        BitVector definedArray = new BitVector ();
        readOptionalBits(new_size, definedArray);
        readExternalData (external_data);
        for (int i = 0; i < new_size; i++)
        {
            long v = 0;
            if (definedArray.get (i))
                v = readInt64 ();
            values.add(v);
        }
    }

    /**
     * Bits are taken most significant first, and a new byte is read every eight bits, e.g. num 3
     * and byte 0xA0 give true, false, true.
     */
    private void readBitVector(int num, BitVector bitVector)
    {
        bitVector.clear();
        for (int j = 0, b = 0, mask = 0; j < num; j++)
        {
            if (mask == 0)
            {
                b = readByte ();
                mask = 0x80;
            }
            bitVector.add((b & mask) != 0);
            mask = (byte)((mask & 0xFF) >> 1);
        }
    }

    /**
     * A non-zero first byte means all num bits are set and no bit vector follows it.
     */
    private void readOptionalBits(int num, BitVector defined)
    {
        int allAreDefined = readByte ();
        if (allAreDefined == 0)
        {
            readBitVector(num, defined);
            return;
        }
        defined.clear();
        for (int j = 0; j < num; j++)
        {
            defined.add(true);
        }
    }

    /**
     * Skips ids until property is found; each other id is followed by one byte that is dropped,
     * and reaching 0 fails.
     */
    private void skipToProperty(int property) {
      for ( ; ; ) {
        int nid = readIntNumber();
        if (nid == property)
          return;
        if (nid == 0)
          throwFormatInvalid();
        readByte();
      }
    }

    private void noOp()
    {
    }

    /**
     * Counts the bytes left in the header buffer, or in inStream once no buffer is set.
     */
    private long remainingBytes()
    {
        if (buffer != null)
            return Math.min(buffer.length, bufferLimit) - bufferPos;
        try
        {
            return inStream.length() - inStream.position();
        }
        catch (IOException e)
        {
            throw new ProviderException(e);
        }
    }
    private void skipBytes(long size) {
      for (long i = 0; i < size; i++) {
        readByte();
      }
    }
    /**
     * Reads 16-bit little-endian units until a zero unit, which is consumed but not appended; each
     * unit becomes one char.
     */
    private String readString()
    {
        StringBuffer res = new StringBuffer();
        byte[] buffer = new byte[2];
        do
        {
            readBytes(buffer, 0, 2);
            int ch = readUInt16 (buffer, 0);
            if (ch == 0)
                break;
            res.append((char)ch);
        }
        while(true);
        return res.toString();
    }
    /**
     * Cuts the number down to int, dropping the high bits of larger values.
     */
    private int readIntNumber()
    {
        return (int)readNumber();
    }

    private int readSizeNumber()
    {
        return (int)readNumber();
    }
    /**
     * 从输入的7Z文件中读取出一个数。该数存储在7Z文件的File Meta-information 中.
     *
     * @return 读取得到的数
     */
    private long readNumber()
    {
        // The leading one-bits of the first byte count how many little-endian bytes follow, and
        // the first byte's remaining low bits form the top of the value. E.g. 0x85 then 0x34 give
        // 0x34 + (0x05 << 8) = 0x534. A first byte of 0xFF takes the next 8 bytes as the whole
        // value.
        int firstByte = readByte();
        int mask = 0x80;
        long value = 0;

        for (int i = 0; i < 8; i++)
        {
            if ((firstByte & mask) == 0)
            {
                long highPart = firstByte & (mask - 1);
                return value + (highPart << (i * 8));
            }
            int b = readByte();
            value |= ((long) b << (8 * i));
            mask = (byte)((mask & 0xFF) >> 1);
        }
        return value;
    }

    /**
     * Reads a fixed-width little-endian value through readBytes, so it honours the header buffer.
     */
    private int readInt32 ()
    {
        byte[] buffer = new byte[4];
        readBytes(buffer, 0, 4);
        return readUInt32(buffer, 0);
    }
    private long readInt64 ()
    {
        byte[] buffer = new byte[8];
        readBytes(buffer, 0, 8);
        return readUInt64 (buffer, 0);
    }
  /**
   * 从当前分析输入流中读取以个字节。
   *
   * @return 从当前分析输入流中读取的以个字节。
   * @throws ProviderException
   *           当读取过程出错时，抛出异常
   */
  private int readByte ()
    throws ProviderException

    {
        // While a buffer is set it is read first and dropped once bufferPos reaches its length or
        // limit, so the next call reads from inStream.
        if (buffer != null && buffer.length > 0)
        {
            byte b = buffer[bufferPos];
            bufferPos++;
            if (bufferPos >= buffer.length || bufferPos >= bufferLimit)
            {
                buffer = null;
                bufferPos = 0;
                bufferLimit = 0;
            }
            return b & 0xFF;
        }
        try
        {
            return inStream.read () & 0xFF;
        }
        catch (IOException e)
        {
          throw new ProviderException(e);
        }
    }

    /**
     * 将输入的7Z文件中读取size个字节填入的buffer中的<code>offset</code>位置。
     *
     * @param buffer
     *          保存读取字节流数组
     * @param offset
     *          将读入的size个字节填入的buffer中的<code>offset</code>位置。
     * @param size
     *          需要读取的字节数。
     * @return 实际读取得到的字节数
     * @throws ProviderException
     *           当读取字节流过程出错时，抛出ProviderException
     */
    private int readBytes(byte[] buffer, int offset, int size)
        throws ProviderException
    {
        // Stops at the end of the destination array, so it returns the number of bytes stored,
        // which can be below size.
        int readCount = 0;
        for (int i = 0; i < size; i++)
        {
            if (i + offset >= buffer.length)
                break;
            buffer[offset + i] = (byte)readByte ();
            readCount++;
        }
        return readCount;
    }


}
