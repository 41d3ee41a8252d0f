/*
 * Encodes two 3-bit symbols with the xz library's range encoder, walking the probability tree the
 * way BitTreeDecoder does. It then checks that BitTreeDecoder reads them back through Decoder.
 * Symbol 5 goes high bit first into one fresh array, and symbol 6 goes low bit first into another.
 */
package AlvoNex.RangeCoder;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.tukaani.xz.rangecoder.RangeCoder;
import org.tukaani.xz.rangecoder.RangeEncoderToStream;

public class BitTreeDecoderTest {

    @Test
    public void decodesSymbolsWrittenByXzRangeEncoder() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RangeEncoderToStream enc = new RangeEncoderToStream(out);
        short[] tree = new short[1 << 3];
        short[] reverse = new short[1 << 3];
        RangeCoder.initProbs(tree);
        RangeCoder.initProbs(reverse);
        // the same tree walk as BitTreeDecoder: 5 most significant bit first, 6 least first
        int m = 1;
        for (int i = 2; i >= 0; i--) {
            int bit = (5 >>> i) & 1;
            enc.encodeBit(tree, m, bit);
            // m starts at 1 and appends each bit, so 5 (binary 101) visits nodes 1, 3 and 6.
            m = (m << 1) + bit;
        }
        m = 1;
        for (int i = 0; i < 3; i++) {
            int bit = (6 >>> i) & 1;
            enc.encodeBit(reverse, m, bit);
            m = (m << 1) + bit;
        }
        // finish flushes the encoder's pending bytes, without which the decoder would run short of
        // input.
        enc.finish();

        Decoder decoder = new Decoder(new ByteArrayInputStream(out.toByteArray()));
        BitTreeDecoder forward = new BitTreeDecoder(3);
        BitTreeDecoder backward = new BitTreeDecoder(3);
        forward.Init();
        backward.Init();
        assertEquals(5, forward.Decode(decoder));
        assertEquals(6, backward.ReverseDecode(decoder));
    }
}
