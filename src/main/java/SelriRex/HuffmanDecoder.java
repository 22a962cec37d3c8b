package SelriRex;

class HuffmanDecoder {

  public static final int MAX_CODE_LENGTH = 15;

  

  /**
   * Literal length decoding table
   */
  static HuffmanDecoder createFixedLiteralTree() {
    try {
      byte[] codetab = new byte[288];

      // These are the fixed code lengths for literal/length codes 0 to 287 in the standard deflate
      // fixed tree.
      for (int i = 0; i < 144; i++)
	codetab[i] = 8;
      for (int i = 144; i < 256; i++)
	codetab[i] = 9;
      for (int i = 256; i < 280; i++)
	codetab[i] = 7;
      for (int i = 280; i < 288; i++)
	codetab[i] = 8;
      return new HuffmanDecoder(codetab);
    } catch (InflaterException ex) {
      // Error 101 marks lengths that do not sum to a complete code; the fixed tables cannot
      // trigger it.
      if (ex.getCode() == 101) // Shouldn't happen
	return null;
      throw ex;
    }
  }

  /**
   * Distance decoding table
   */
  static HuffmanDecoder createFixedDistanceTree() {
    try {
      byte[] codetab = new byte[32];

      for (int i = 0; i < 32; i++)
	codetab[i] = 5;
      return new HuffmanDecoder(codetab);
    } catch (InflaterException ex) {
      if (ex.getCode() == 101) // Shouldn't happen
	return null;
      throw ex;
    }
  }

  /**
   * Lookup table indexed by the bit-reversed code.  The first 512
   * entries are indexed by the first 9 bits.  A non-negative entry
   * holds the symbol in the upper bits and the code length in the
   * lower 4 bits.  A negative entry points to a second-level table:
   * -(entry >> 4) is its offset and the lower 4 bits are the number
   * of bits to peek for it.
   */
  private short[] table;

  /**
   * Constructs a Huffman tree from the array of code lengths.
   *
   * @param codeLengths the array of code lengths
   */
  HuffmanDecoder(byte[] codeLengths) throws InflaterException {
    buildTable(codeLengths);
  }

  private void buildTable(byte[] codeLengths) throws InflaterException {
    /* bits[i] = number of Huffman codes with length i. */
    int[] bits = new int[16];
    int code;
    int i;

    for (i = 0; i < 16; i++)
      bits[i] = 0;

    int[] next_code = new int[16];
    for (i = 0; i < 16; i++)
      next_code[i] = 0;

    /* Count the number of codes for each code length. */
    for (i = 0; i < codeLengths.length; i++) {
      if (codeLengths[i] > 0)
        bits[codeLengths[i]]++;
    }

    /* Compute the first code of every length and the table size,
     * including the second level for codes of 10 bits and more.
     */
    code = 0;
    int tree_size = 512;
    for (int bit_len = 1; bit_len <= MAX_CODE_LENGTH; bit_len++) {
      next_code[bit_len] = code;
      // Codes are kept left-aligned in 16 bits, so a complete code set sums to exactly 1 << 16.
      code += bits[bit_len] << (16 - bit_len);
      // Codes longer than 9 bits need second-level tables, one per distinct 9-bit prefix, sized
      // 2^(len-9).
      if (bit_len >= 10)
        tree_size += ((code & 0x1ff80) - (next_code[bit_len] & 0x1ff80)) >> (16 - bit_len);
    }

    // Rejects both over-subscribed and incomplete code sets.
    if (code != 1 << 16)
      throw new InflaterException(101, "Code lengths don't add up ");

    /* Now create and fill the extra tables from longest to shortest
     * bit len.  This way the sub trees will be aligned.
     */
    table = new short[tree_size];
    int bit_len = MAX_CODE_LENGTH;
    int pos = 512;
    // Subtables are allocated from the longest length down, so each prefix's subtable is sized for
    // its longest code.
    while (bit_len >= 10) {
      int end = code & 0x1ff80;
      code -= bits[bit_len] << (16 - bit_len);
      int start = code & 0x1ff80;
      for (i = start; i < end; i += (1 << 7) ) {
        table[BitUtils.bitReverse(i)] = (short) ((-pos << 4) | bit_len);
        pos += 1 << (bit_len - 9);
      }
      bit_len--;
    }

    for (i = 0; i < codeLengths.length; i++) {
      int bits_ = codeLengths[i];
      if (bits_ == 0)
	continue;
      code = next_code[bits_];
      int revcode = BitUtils.bitReverse(code);
      if (bits_ <= 9) {
        int c = revcode;
        // A short code fills every 9-bit index that shares its reversed prefix, e.g. a 7-bit code
        // fills 4 slots.
        do {
          table[c] = (short) ((i << 4) | bits_);
          c += (1 << bits_);
        } while (c < 512);
      } else {
        int subTree = table[revcode & 511];
        int treeLen = 1 << (subTree & 15);
        pos = -(subTree >> 4);
        do {
          table[pos | (revcode >> 9)] = (short) ((i << 4) | bits_);
          revcode += (1 << bits_);
        } while (revcode < treeLen);
      }
      next_code[bits_] = code + (1 << (16 - bits_));
    }
  }

  /**
   * Reads the next symbol from input.  The symbol is encoded using the
   * huffman tree.
   * @param input the input source.
   * @return the next symbol, or -1 if not enough input is available.
   */
  public int decodeSymbol(BitInput input) {
    int lookahead, symb;
    if ((lookahead = input.peekBits(9)) >= 0) {
      if ((symb = table[lookahead]) >= 0) {
	input.dropBits(symb & 15);
	return symb >> 4;
      }
      int subtree = -(symb >> 4);
      int bitlen = symb & 15;
      if ((lookahead = input.peekBits(bitlen)) >= 0) {
	symb = table[subtree | (lookahead >> 9)];
	input.dropBits(symb & 15);
	return symb >> 4;
      } else {
	// Near the end of input, fewer bits are available; the symbol is rejected if its code is
	// longer than the bits present.
	int bits = input.getAvailableBits();
	lookahead = input.peekBits(bits);
	symb = table[subtree | (lookahead >> 9)];
	if ((symb & 15) > bits)
	  return -1;
	input.dropBits(symb & 15);
	return symb >> 4;
      }
    } else {
      int bits = input.getAvailableBits();
      lookahead = input.peekBits(bits);
      if ((symb = table[lookahead]) >= 0 && (symb & 15) <= bits) {
	input.dropBits(symb & 15);
	return symb >> 4;
      }
      return -1;
    }
  }
}
