// Replacement for com.kailashdabhi:om-recorder (not served here): AudioChunk.
package omrecorder;

/** One buffer of recorded audio. */
public interface AudioChunk {

    byte[] toBytes();

    /** A chunk of raw PCM bytes. */
    final class Bytes implements AudioChunk {

        private final byte[] bytes;

        public Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] toBytes() {
            return bytes;
        }
    }
}
