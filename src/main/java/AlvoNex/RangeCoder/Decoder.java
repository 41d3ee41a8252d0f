/*
 * Wraps the xz library's stream range decoder so callers decode one bit at a time against
 * probability arrays. InitBitModels resets those arrays to the library's starting probabilities
 * before decoding.
 */
package AlvoNex.RangeCoder;

import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.rangecoder.RangeCoder;
import org.tukaani.xz.rangecoder.RangeDecoderFromStream;

/**
 * Range decoder used by BitTreeDecoder, backed by the range decoder of org.tukaani:xz.
 */
public class Decoder {
	RangeDecoderFromStream Stream;

	public Decoder(InputStream stream) throws IOException {
		Stream = new RangeDecoderFromStream(stream);
	}

	public static void InitBitModels(short[] probs) {
		RangeCoder.initProbs(probs);
	}

	public int DecodeBit(short[] probs, int index) throws IOException {
		// The library adapts probs[index] after each bit, so each model must keep its own array
		// across calls.
		return Stream.decodeBit(probs, index);
	}
}
