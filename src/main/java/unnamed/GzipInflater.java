/*
 * Decompresses a whole gzip byte array in one gunzip call: it checks the header, skips the
 * optional fields, sizes the output from the four-byte trailer, then decodes deflate blocks until
 * one carries the final-block bit. readBits and readSymbol read bits lowest first through static
 * state that gunzip resets on entry, so gunzip calls must not overlap. For Huffman blocks,
 * buildHuffmanTable turns code lengths into a packed tree that readSymbol walks. readCodeLengths
 * expands the run-length coded lengths of dynamic blocks.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public final class GzipInflater
{
  private static int bitBuffer;
  /**
   * How many bits of bitBuffer are used up, 0 to 7; at 0 the next read loads byte src[bytePos].
   */
  private static int bitCount;
  private static int bytePos;
  private static final int[] lengthExtraBits;
  private static final int[] lengthBase;
  private static final int[] distanceExtraBits;
  private static final int[] distanceBase;
  private static final int[] codeLengthOrder;

  static
  {
    // Extra bits for each length symbol minus 257; gunzip rejects indexes above 28, so entries 29
    // and 30 are never read.
    lengthExtraBits = new int[31];
    lengthExtraBits[8] = 1;
    lengthExtraBits[9] = 1;
    lengthExtraBits[10] = 1;
    lengthExtraBits[11] = 1;
    lengthExtraBits[12] = 2;
    lengthExtraBits[13] = 2;
    lengthExtraBits[14] = 2;
    lengthExtraBits[15] = 2;
    lengthExtraBits[16] = 3;
    lengthExtraBits[17] = 3;
    lengthExtraBits[18] = 3;
    lengthExtraBits[19] = 3;
    lengthExtraBits[20] = 4;
    lengthExtraBits[21] = 4;
    lengthExtraBits[22] = 4;
    lengthExtraBits[23] = 4;
    lengthExtraBits[24] = 5;
    lengthExtraBits[25] = 5;
    lengthExtraBits[26] = 5;
    lengthExtraBits[27] = 5;
    lengthExtraBits[29] = 99;
    lengthExtraBits[30] = 99;

    // Smallest match length for each length symbol minus 257, raised by its extra bits: index 9 is
    // 13 plus one bit, so 13 or 14.
    lengthBase = new int[31];
    lengthBase[0] = 3;
    lengthBase[1] = 4;
    lengthBase[2] = 5;
    lengthBase[3] = 6;
    lengthBase[4] = 7;
    lengthBase[5] = 8;
    lengthBase[6] = 9;
    lengthBase[7] = 10;
    lengthBase[8] = 11;
    lengthBase[9] = 13;
    lengthBase[10] = 15;
    lengthBase[11] = 17;
    lengthBase[12] = 19;
    lengthBase[13] = 23;
    lengthBase[14] = 27;
    lengthBase[15] = 31;
    lengthBase[16] = 35;
    lengthBase[17] = 43;
    lengthBase[18] = 51;
    lengthBase[19] = 59;
    lengthBase[20] = 67;
    lengthBase[21] = 83;
    lengthBase[22] = 99;
    lengthBase[23] = 115;
    lengthBase[24] = 131;
    lengthBase[25] = 163;
    lengthBase[26] = 195;
    lengthBase[27] = 227;
    lengthBase[28] = 258;

    distanceExtraBits = new int[30];
    distanceExtraBits[4] = 1;
    distanceExtraBits[5] = 1;
    distanceExtraBits[6] = 2;
    distanceExtraBits[7] = 2;
    distanceExtraBits[8] = 3;
    distanceExtraBits[9] = 3;
    distanceExtraBits[10] = 4;
    distanceExtraBits[11] = 4;
    distanceExtraBits[12] = 5;
    distanceExtraBits[13] = 5;
    distanceExtraBits[14] = 6;
    distanceExtraBits[15] = 6;
    distanceExtraBits[16] = 7;
    distanceExtraBits[17] = 7;
    distanceExtraBits[18] = 8;
    distanceExtraBits[19] = 8;
    distanceExtraBits[20] = 9;
    distanceExtraBits[21] = 9;
    distanceExtraBits[22] = 10;
    distanceExtraBits[23] = 10;
    distanceExtraBits[24] = 11;
    distanceExtraBits[25] = 11;
    distanceExtraBits[26] = 12;
    distanceExtraBits[27] = 12;
    distanceExtraBits[28] = 13;
    distanceExtraBits[29] = 13;

    // Only 30 entries, so gunzip rejects distance symbols 30 and 31 before indexing.
    distanceBase = new int[] { 
    		1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 
    		33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 
    		1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577
    };
    
    // Order in which the code-length-code lengths arrive; index 3 stays 0, meaning symbol 0.
    codeLengthOrder = new int[19];
    codeLengthOrder[0] = 16;
    codeLengthOrder[1] = 17;
    codeLengthOrder[2] = 18;
    codeLengthOrder[4] = 8;
    codeLengthOrder[5] = 7;
    codeLengthOrder[6] = 9;
    codeLengthOrder[7] = 6;
    codeLengthOrder[8] = 10;
    codeLengthOrder[9] = 5;
    codeLengthOrder[10] = 11;
    codeLengthOrder[11] = 4;
    codeLengthOrder[12] = 12;
    codeLengthOrder[13] = 3;
    codeLengthOrder[14] = 13;
    codeLengthOrder[15] = 2;
    codeLengthOrder[16] = 14;
    codeLengthOrder[17] = 1;
    codeLengthOrder[18] = 15;
  }

  /**
   * Returns the next numBits bits. With bitCount 5 and numBits 6, val takes the 3 unused bits and
   * one new byte is OR-ed in shifted by 3. bitCount becomes (5 + 6) & 7 = 3, and the mask keeps
   * the low 6 bits.
   */
  private static int readBits(byte[] src, int numBits)
  {
    int val;
    if (bitCount == 0)
    {
      bitBuffer = (src[(bytePos++)] & 0xFF);
      val = bitBuffer;
    }
    else
    {
      val = bitBuffer >> bitCount;
    }

    for (int i = 8 - bitCount; i < numBits; i += 8) {
      bitBuffer = (src[(bytePos++)] & 0xFF);
      val |= bitBuffer << i;
    }

    bitCount = (bitCount + numBits & 0x7);
    return ((1 << numBits) - 1 & val);
  }

  /**
   * Starts from the root value huffTree[0]. A 0 bit follows the node index in the high 16 bits and
   * a 1 bit the index in the low 16 bits. The walk ends at a value with the sign bit set, whose
   * low 16 bits are the symbol.
   */
  private static int readSymbol(byte[] src, int[] huffTree) {
    int idx = huffTree[0];
    while (idx >= 0)
    {
      if (bitCount == 0) {
        bitBuffer = (src[(bytePos++)] & 0xFF);
      }
      if ((bitBuffer & 1 << bitCount) == 0)
      {
        idx = huffTree[(idx >> 16)];
      }
      else
      {
        idx = huffTree[(idx & 0xFFFF)];
      }
      bitCount = (bitCount + 1 & 0x7);
    }
    return (idx & 0xFFFF);
  }

  public static byte[] gunzip(byte[] src)
    throws IOException
  {
    bitCount = 0;
    bitBuffer = 0;
    bytePos = 0;

    // Two bytes read little-endian must match the gzip magic; method byte 8 means deflate.
    if ((readBits(src, 16) != 35615) || 
      (readBits(src, 8) != 8)) {
      throw new IOException("Invalid GZIP format");
    }
    int flg = readBits(src, 8);
    // Skips the four modification-time bytes and the extra-flags and OS bytes.
    bytePos += 6;

    // Optional fields come in gzip order: an extra field with a 16-bit length, a zero-terminated
    // name, a zero-terminated comment, then a two-byte header CRC.
    if ((flg & 0x4) != 0) {
      int len = readBits(src, 16);
      bytePos += len;
    }
    if ((flg & 0x8) != 0) {
      while (src[(bytePos++)] != 0);
    }
    if ((flg & 0x10) != 0) {
      while (src[(bytePos++)] != 0);
    }
    if ((flg & 0x2) != 0) {
      bytePos += 2;
    }

    // The uncompressed size is stored in the last four bytes of the stream
    int headerEnd = bytePos;
    bytePos = (src.length - 4);
    int outputLength = readBits(src, 16) | readBits(src, 16) << 16;
    // A deflate stream cannot expand its input by more than a factor of 1032
    if ((outputLength < 0) || ((long)outputLength > (long)src.length * 1032L)) {
      throw new IOException("Invalid GZIP format");
    }
    byte[] out = new byte[outputLength];
    bytePos = headerEnd;

    int outPos = 0;
    boolean noMoreBlocks;
    do {
      noMoreBlocks = readBits(src, 1) != 0;
      int blockType = readBits(src, 2);
      if (blockType == 0) {
        // Stored blocks start on a byte boundary, so the rest of the current byte is dropped; the
        // length's complement copy is read and ignored.
        bitCount = 0;
        int len = readBits(src, 16);
        readBits(src, 16);

        if ((len > src.length - bytePos) || (len > out.length - outPos)) {
          throw new IOException("Invalid GZIP format");
        }
        System.arraycopy(src, bytePos, out, outPos, len);
        bytePos += len;
        outPos += len;
      }
      else {
        int[] litLenTree;
          int[] distTree;
        if (blockType == 2) {
          int numLitLen = readBits(src, 5) + 257;
          int numDist = readBits(src, 5) + 1;
          int numCodeLen = readBits(src, 4) + 4;

          byte[] codeLenLengths = new byte[19];
          for (int i = 0; i < numCodeLen; ++i) {
            codeLenLengths[codeLengthOrder[i]] = (byte)readBits(src, 3);
          }
          int[] codeLenTree = buildHuffmanTable(codeLenLengths, 18);

          // Both tables' lengths are one sequence, so a repeat may run from one into the other.
          byte[] lengths = readCodeLengths(src, codeLenTree, numLitLen + numDist);
          byte[] litLen = Arrays.copyOf(lengths, numLitLen);
          litLenTree = buildHuffmanTable(litLen, numLitLen - 1);

          byte[] dist = Arrays.copyOfRange(lengths, numLitLen, lengths.length);
          distTree = buildHuffmanTable(dist, numDist - 1);
        }
        else {
          // Fixed codes: symbols 0-143 take 8 bits, 144-255 take 9, 256-279 take 7 and 280-287
          // take 8; every distance code takes 5.
          byte[] litLen = new byte[288];
          int i = 0;
          while (i < 144) {
            litLen[(i++)] = 8;
          }
          while (i < 256) {
            litLen[(i++)] = 9;
          }
          while (i < 280) {
            litLen[(i++)] = 7;
          }
          while (i < 288) {
            litLen[(i++)] = 8;
          }
          litLenTree = buildHuffmanTable(litLen, 287);

          byte[] dist = new byte[32];
          for (i = 0; i < dist.length; ++i) {
            dist[i] = 5;
          }
          distTree = buildHuffmanTable(dist, 31);
        }

        for (; ; ) { int sym = readSymbol(src, litLenTree);
          // 256 ends the block; lower symbols are literal bytes, and higher ones are a length
          // followed by a distance code.
          if (sym == 256) break;
          if (sym > 256)
          {
            sym -= 257;
            if (sym > 28) {
              throw new IOException("Invalid GZIP format");
            }
            int l = lengthBase[sym];
            int bits = lengthExtraBits[sym];
            if (bits > 0) {
              l += readBits(src, bits);
            }

            sym = readSymbol(src, distTree);
            if (sym >= distanceBase.length) {
              throw new IOException("Invalid GZIP format");
            }
            int d = distanceBase[sym];
            bits = distanceExtraBits[sym];
            if (bits > 0) {
              d += readBits(src, bits);
            }

            if ((d > outPos) || (l > out.length - outPos)) {
              throw new IOException("Invalid GZIP format");
            }
            // System.arraycopy treats overlapping ranges as if it copied through a temporary
            // array, so a match longer than its distance would not repeat in one call. Instead d
            // bytes are copied from the fixed start i and d doubles, since the copied span now
            // holds the pattern twice. With d 1 and l 5, copies of 1 and 2 bytes leave l 2, which
            // is copied last.
            int i = outPos - d;
            while (d < l) {
              System.arraycopy(out, i, out, outPos, d);
              outPos += d;
              l -= d;
              d <<= 1;
            }
            System.arraycopy(out, i, out, outPos, l);
            outPos += l;
          }
          else {
            if (outPos >= out.length) {
              throw new IOException("Invalid GZIP format");
            }
            out[(outPos++)] = (byte)sym;
          }
        } } } while (!(noMoreBlocks));

    return out;
  }

  /**
   * Lengths for both tables come as one sequence. 16 repeats the last literal length 3-6 times (2
   * bits plus 3). 17 writes 3-10 zeros (3 bits plus 3) and 18 writes 11-138 zeros (7 bits plus
   * 11); both reset the repeated value to 0.
   */
  private static byte[] readCodeLengths(byte[] src, int[] codeLenTree, int numCodes) {
    byte[] lengths = new byte[numCodes];

    int num = 0;
    int val = 0;
    while (num < numCodes) {
      int sym = readSymbol(src, codeLenTree);
      if (sym >= 16)
      {
        int repeat = 0;
        if (sym == 16)
        {
          sym = 3;
          repeat = readBits(src, 2);
        }
        else if (sym == 17) {
          val = 0;
          sym = 3;
          repeat = readBits(src, 3);
        }
        else
        {
          val = 0;
          sym = 11;
          repeat = readBits(src, 7);
        }
        repeat += sym;
        while (repeat-- > 0) {
          lengths[(num++)] = (byte)val;
        }
      } else {
        lengths[(num++)] = (byte)sym;
        val = sym;
      }
    }
    return lengths;
  }

  /**
   * Builds a canonical Huffman tree for symbols 0 to maxSymbol. table[i] first holds the smallest
   * code of length i: the previous length's first code plus that length's count, shifted left
   * once. Each symbol in turn takes the next code of its length and is threaded from root 0, most
   * significant bit first. Lengths {2,1,2} give table[1] 0 and table[2] 2, so symbol 1 gets 0,
   * symbol 0 gets 10 and symbol 2 gets 11.
   */
  private static int[] buildHuffmanTable(byte[] codeLens, int maxSymbol)
  {
    int[] count = new int[17];
    for (int i = 0; i < codeLens.length; ++i) {
      ++count[codeLens[i]];
    }
    count[0] = 0;

    int si = 0;
    int val = 0;
    int[] table = new int[17];
    for (int i = 1; i <= 16; ++i) {
      val = val + count[(i - 1)] << 1;
      table[i] = val;
    }

    // Each node packs the 0-branch in the high 16 bits and the 1-branch in the low 16 bits; leaves have the sign bit set
    int[] codes = new int[(maxSymbol << 1) + 16];
    int num = 1;
    for (int i = 0; i <= maxSymbol; ++i) {
      int len = codeLens[i];
      if (len != 0)
      {
        val = table[len];
        val++;
        int code = 0;
        for (int j = len - 1; j >= 0; --j) {
          if ((1 << j & val - 1) == 0)
          {
            // A child field of 0 means no child yet; 0 is free for that because node 0 is the
            // root.
            if ((code = codes[si] >> 16) == 0) {
              codes[si] |= num << 16;
              code = num++;
            }
          }
          else if ((code = codes[si] & 0xFFFF) == 0) {
            codes[si] |= num;
            code = num++;
          }

          si = code;
        }
        codes[si] = (0x80000000 | i);

        si = 0;
        table[len] = val;
      } }
    return codes;
  }
}
