/*
 * Decompresses a complete GZIP byte array in memory. inflate checks and skips the header, sizes
 * the output from the trailer, then decodes stored, fixed-Huffman and dynamic-Huffman DEFLATE
 * blocks. All bit reading goes through the static bytePos, bitBuf and bitCount fields, which
 * readBits and decodeSymbol share, so the class decodes one stream at a time and concurrent calls
 * would disturb each other. buildHuffmanTable turns code lengths into a flat int tree that
 * decodeSymbol walks one bit at a time. For dynamic blocks, readCodeLengths first expands the
 * run-length coded lengths that feed those trees.
 */
package unnamed;

import java.io.IOException;

/**
 * Minimal GZIP/DEFLATE decoder working on a whole byte array, with its bit reader state kept in static fields.
 */
public class GzipInflater {
   /**
    * Index of the next unread input byte; it already points past the byte held in bitBuf.
    */
   public static int bytePos;
   /**
    * Last byte fetched from the input; its bits at and above position bitCount have not been
    * consumed yet.
    */
   public static int bitBuf;
   /**
    * Number of bits of bitBuf already consumed, 0 to 7; 0 means the next read must fetch a fresh
    * byte.
    */
   public static int bitCount;
   /**
    * Extra bits read after length symbols, indexed by symbol minus 257; index 28 is symbol 285,
    * whose length is fixed at 258.
    */
   public static final int[] LENGTH_EXTRA = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0, 99, 99};
   /**
    * Base match length for the same index; e.g. symbol 266 is index 9, base 13 with one extra bit,
    * so 13 or 14.
    */
   public static final int[] LENGTH_BASE = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258, 0, 0};
   /**
    * Distance codes 0..29: extra bit counts here and base distances below; e.g. code 6 is base 9
    * plus 2 extra bits, covering 9 to 12.
    */
   public static final int[] DIST_EXTRA = new int[]{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
   public static final int[] DIST_BASE = new int[]{1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
   /**
    * Order in which a dynamic block lists the 3-bit lengths of the code-length alphabet, as fixed
    * by the DEFLATE format.
    */
   public static final int[] CODE_LENGTH_ORDER = new int[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

   // Reads count bits, least significant bit first.
   public static int readBits(byte[] data, int count) {
      // With no pending bits the first byte is fetched whole; otherwise the unconsumed high bits
      // of bitBuf become the low bits of the result. The loop then appends whole bytes at shifts 8
      // - bitCount, 16 - bitCount and so on until count bits are covered. Example: bitCount 3,
      // count 10 takes 5 bits from the old byte plus the next byte shifted by 5; the mask keeps 10
      // bits.
      int value;
      if (bitCount == 0) {
         value = data[bytePos++] & 255;
         bitBuf = value;
      } else {
         value = bitBuf >> bitCount;
      }

      for(int shift = 8 - bitCount; shift < count; shift += 8) {
         bitBuf = data[bytePos++] & 255;
         value |= bitBuf << shift;
      }

      // By precedence this is (bitCount + count) & 7, the bits used of the last fetched byte; in
      // the example above (3 + 10) & 7 = 5, and 0 means that byte is fully used.
      bitCount = bitCount + count & 7;
      return value & (1 << count) - 1;
   }

   // Walks the tree: inner nodes keep the 0-branch in the high 16 bits and the 1-branch in the low 16 bits,
   // leaves have the sign bit set and the symbol in the low bits.
   public static int decodeSymbol(byte[] data, int[] table) {
      // Starts at the root entry; inner nodes are non-negative and leaves carry the sign bit, so
      // the loop stops on the first leaf.
      int node = table[0];

      while(node >= 0) {
         // Each step consumes one bit, fetching a new byte when bitCount is 0; a 0 bit follows the
         // high half of the node, a 1 bit the low half.
         int bit = bitCount;
         if (bit == 0) {
            bitBuf = data[bytePos++] & 255;
         }

         if ((bitBuf & 1 << bit) == 0) {
            node = table[node >> 16];
         } else {
            node = table[node & 0xffff];
         }

         ++bit;
         bitCount = bit & 7;
      }

      // Masking drops the sign bit and leaves the symbol number.
      return node & 0xffff;
   }

   public static byte[] inflate(byte[] data) throws IOException {
      // Resets the shared bit reader so state left over from an earlier call cannot shift this
      // stream.
      bitCount = 0;
      bitBuf = 0;
      bytePos = 0;
      // The first 16 bits, read LSB first, are the two GZIP magic bytes, and the next byte must be
      // compression method 8 (DEFLATE); anything else is rejected.
      if (readBits(data, 16) == 35615 && readBits(data, 8) == 8) {
         int flags = readBits(data, 8);
         // Skips the four-byte modification time, the extra-flags byte and the OS byte that follow
         // the flags byte.
         bytePos += 6;
         // Optional header fields by GZIP flag bit: 4 is an extra field with a 16-bit length
         // prefix, 8 and 16 are zero-terminated name and comment strings, and 2 is a two-byte
         // header CRC.
         if ((flags & 4) != 0) {
            int extraLength = readBits(data, 16);
            bytePos += extraLength;
         }

         if ((flags & 8) != 0) {
            while(data[bytePos++] != 0) {
            }
         }

         if ((flags & 16) != 0) {
            while(data[bytePos++] != 0) {
            }
         }

         if ((flags & 2) != 0) {
            bytePos += 2;
         }

         // The uncompressed size is stored in the last four bytes.
         int dataStart = bytePos;
         // All header reads were whole bytes, so bitCount is 0 and readBits takes the trailer's
         // size as two little-endian 16-bit halves.
         bytePos = data.length - 4;
         int size = readBits(data, 16);
         // A size of 2^31 or more comes out negative and is rejected by the check below.
         size = (readBits(data, 16) << 16) + size;
         // A DEFLATE stream expands to at most 1032 bytes per input byte.
         if (size < 0 || size > data.length * 1032L) {
            throw new IOException("Invalid GZIP format");
         }

         // The output is allocated once from the trailer size; every write below is bounds-checked
         // against it, so a longer stream fails instead of growing the array.
         byte[] out = new byte[size];
         bytePos = dataStart;
         int outPos = 0;

         int lastBlock;
         do {
            // Block header: one last-block bit, then two type bits, where 0 is stored, 1 fixed
            // Huffman and 2 dynamic Huffman.
            lastBlock = readBits(data, 1);
            int blockType = readBits(data, 2);
            if (blockType == 0) {
               // Stored block: drop the remaining bits, read LEN and skip NLEN.
               bitCount = 0;
               int length = readBits(data, 16);
               readBits(data, 16);
               // LEN must fit both the output still free and the input still unread before the raw
               // copy.
               if (length > out.length - outPos || length > data.length - bytePos) {
                  throw new IOException("Invalid GZIP format");
               }

               System.arraycopy(data, bytePos, out, outPos, length);
               bytePos += length;
               outPos += length;
            } else {
               int[] literalTable;
               int[] distanceTable;
               if (blockType == 2) {
                  // Dynamic header: HLIT + 257 literal/length codes, HDIST + 1 distance codes and
                  // HCLEN + 4 code-length codes.
                  int literalCount = readBits(data, 5) + 257;
                  int distanceCount = readBits(data, 5) + 1;
                  int codeLengthCount = readBits(data, 4) + 4;
                  byte[] lengths = new byte[19];

                  for(int i = 0; i < codeLengthCount; ++i) {
                     lengths[CODE_LENGTH_ORDER[i]] = (byte)readBits(data, 3);
                  }

                  // Code-length symbols run 0..18, hence maxSymbol 18; that tree then decodes the
                  // literal and distance length lists back to back from the current bit position.
                  int[] codeLengthTable = buildHuffmanTable(lengths, 18);
                  literalTable = buildHuffmanTable(readCodeLengths(data, codeLengthTable, literalCount), literalCount - 1);
                  distanceTable = buildHuffmanTable(readCodeLengths(data, codeLengthTable, distanceCount), distanceCount - 1);
               } else {
                  // Fixed codes from the DEFLATE format: literals 0-143 use 8 bits, 144-255 use 9,
                  // 256-279 use 7, 280-287 use 8, and all 32 distance codes use 5.
                  byte[] lengths = new byte[288];

                  for(int i = 0; i < 144; ++i) {
                     lengths[i] = 8;
                  }

                  for(int i = 144; i < 256; ++i) {
                     lengths[i] = 9;
                  }

                  for(int i = 256; i < 280; ++i) {
                     lengths[i] = 7;
                  }

                  for(int i = 280; i < 288; ++i) {
                     lengths[i] = 8;
                  }

                  literalTable = buildHuffmanTable(lengths, 287);
                  lengths = new byte[32];

                  for(int i = 0; i < 32; ++i) {
                     lengths[i] = 5;
                  }

                  distanceTable = buildHuffmanTable(lengths, 31);
               }

               while(true) {
                  // Symbols 0..255 are literal bytes, 256 ends the block, and 257 and up are match
                  // lengths followed by a distance code.
                  int symbol = decodeSymbol(data, literalTable);
                  if (symbol == 256) {
                     break;
                  }

                  if (symbol <= 256) {
                     if (outPos >= out.length) {
                        throw new IOException("Invalid GZIP format");
                     }

                     out[outPos] = (byte)symbol;
                     ++outPos;
                  } else {
                     // Example: symbol 265 becomes index 8, base 11 plus one extra bit, so a
                     // length of 11 or 12.
                     symbol -= 257;
                     int length = LENGTH_BASE[symbol];
                     int extraBits = LENGTH_EXTRA[symbol];
                     if (extraBits > 0) {
                        length += readBits(data, extraBits);
                     }

                     int distanceCode = decodeSymbol(data, distanceTable);
                     int distance = DIST_BASE[distanceCode];
                     extraBits = DIST_EXTRA[distanceCode];
                     if (extraBits > 0) {
                        distance += readBits(data, extraBits);
                     }

                     // The distance may not reach before the start of the output, and the match
                     // must fit in the space left.
                     if (distance > outPos || length > out.length - outPos) {
                        throw new IOException("Invalid GZIP format");
                     }

                     // Overlapping matches are copied in chunks that double each time.
                     int from = outPos - distance;
                     // Each chunk reads only bytes already written. Example: distance 2, length 7
                     // copies 2 bytes, then 4, and the final arraycopy copies the last 1.
                     for(; distance < length; length -= distance, distance <<= 1) {
                        System.arraycopy(out, from, out, outPos, distance);
                        outPos += distance;
                     }

                     System.arraycopy(out, from, out, outPos, length);
                     outPos += length;
                  }
               }
            }
         } while(lastBlock == 0);

         return out;
      } else {
         throw new IOException("Invalid GZIP format");
      }
   }

   // Reads run-length encoded code lengths (symbols 16, 17 and 18 repeat a value).
   public static byte[] readCodeLengths(byte[] data, int[] table, int count) {
      // Fills count lengths: symbols 0-15 are lengths, 16 repeats the previous length 3-6 times,
      // 17 writes 3-10 zeros and 18 writes 11-138 zeros.
      byte[] lengths = new byte[count];
      int pos = 0;
      int previous = 0;

      while(pos < count) {
         int symbol = decodeSymbol(data, table);
         if (symbol >= 16) {
            int repeat;
            if (symbol == 16) {
               repeat = readBits(data, 2) + 3;
            } else {
               repeat = symbol == 17 ? readBits(data, 3) + 3 : readBits(data, 7) + 11;
               // Zero runs reset previous, so a following 16 repeats zero.
               previous = 0;
            }

            while(repeat-- > 0) {
               lengths[pos] = (byte)previous;
               ++pos;
            }
         } else {
            lengths[pos] = (byte)symbol;
            ++pos;
            previous = symbol;
         }
      }

      return lengths;
   }

   // Builds the canonical Huffman tree for symbols 0..maxSymbol in the layout read by decodeSymbol.
   public static int[] buildHuffmanTable(byte[] lengths, int maxSymbol) {
      // Counts the symbols of each length 0..16; length 0 means unused and its count is zeroed
      // afterwards.
      int[] counts = new int[17];

      for(int i = 0; i < lengths.length; ++i) {
         counts[lengths[i]]++;
      }

      counts[0] = 0;
      int[] nextCode = new int[17];
      int code = 0;

      // Canonical codes: the first code of each length is (previous first code + count of previous
      // length) shifted left. Example: lengths {2,1,3,3} give first codes 0, 2 and 6, so symbol 1
      // = 0, 0 = 10, 2 = 110, 3 = 111.
      for(int bits = 1; bits <= 16; ++bits) {
         code = (code + counts[bits - 1]) << 1;
         nextCode[bits] = code;
      }

      // Node 0 is the root and new nodes take slots from nextNode upward, so a child field of 0
      // can safely mean the branch is not built yet.
      int[] tree = new int[(maxSymbol << 1) + 16];
      int nextNode = 1;

      for(int symbol = 0; symbol <= maxSymbol; ++symbol) {
         int length = lengths[symbol];
         if (length != 0) {
            int symbolCode = nextCode[length]++;
            int node = 0;

            // Walks the code from its most significant bit, which matches the order in which
            // decodeSymbol consumes bits.
            for(int bit = length - 1; bit >= 0; --bit) {
               int child;
               if ((1 << bit & symbolCode) == 0) {
                  child = tree[node] >> 16;
                  if (child == 0) {
                     tree[node] |= nextNode << 16;
                     node = nextNode;
                     ++nextNode;
                     continue;
                  }
               } else {
                  child = tree[node] & 0xffff;
                  if (child == 0) {
                     tree[node] |= nextNode;
                     node = nextNode;
                     ++nextNode;
                     continue;
                  }
               }

               node = child;
            }

            // The node reached after the last bit becomes a leaf: sign bit plus symbol.
            tree[node] = Integer.MIN_VALUE | symbol;
         }
      }

      return tree;
   }
}
