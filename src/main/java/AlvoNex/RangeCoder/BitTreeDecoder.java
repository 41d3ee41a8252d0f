/*
 * Decodes an unsigned number of NumBitLevels bits from the range decoder, one bit at a time, each
 * bit with its own probability model held in Models. The index m walks a binary tree: it starts at
 * root 1 and each decoded bit appends itself, so m picks the model for the next bit. Init hands
 * the model array to Decoder.InitBitModels. Decode reads the top bit first, and ReverseDecode
 * reads the bottom bit first.
 */
package AlvoNex.RangeCoder;

import java.io.IOException;

public class BitTreeDecoder {
	int NumBitLevels;
	short[] Models;
	  public BitTreeDecoder(int numBitLevels) {
		    NumBitLevels = numBitLevels;
		    Models = new short[1 << numBitLevels];
		  }

		  public void Init() {
		    Decoder.InitBitModels(Models);
		  }

		  public int Decode(Decoder rangeDecoder) throws IOException {
		    int m = 1;
		    for (int bitIndex = NumBitLevels; bitIndex != 0; bitIndex--)
		      m = (m << 1) + rangeDecoder.DecodeBit(Models, m);
		    // m ends one bit above the symbol, so subtracting 1<<NumBitLevels drops it. Example
		    // with 3 levels and bits 1,0,1: m goes 1, 3, 6, 13, and 13-8 gives 5.
		    return m - (1 << NumBitLevels);
		  }

		  public int ReverseDecode(Decoder rangeDecoder) throws IOException {
		    int m = 1;
		    int symbol = 0;
		    for (int bitIndex = 0; bitIndex < NumBitLevels; bitIndex++) {
		      int bit = rangeDecoder.DecodeBit(Models, m);
		      m <<= 1;
		      m += bit;
		      symbol |= (bit << bitIndex);
		    }
		    return symbol;
		  }

		  /**
		   * Same walk as ReverseDecode, but it uses a caller's shared array, with the tree rooted
		   * at startIndex.
		   */
		  public static int ReverseDecode(short[] Models, int startIndex,
		      Decoder rangeDecoder, int NumBitLevels) throws IOException {
		    int m = 1;
		    int symbol = 0;
		    for (int bitIndex = 0; bitIndex < NumBitLevels; bitIndex++) {
		      int bit = rangeDecoder.DecodeBit(Models, startIndex + m);
		      m <<= 1;
		      m += bit;
		      symbol |= (bit << bitIndex);
		    }
		    return symbol;
		  }
}
