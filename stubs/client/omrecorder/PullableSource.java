// Replacement for com.kailashdabhi:om-recorder (not served here): PullableSource.
package omrecorder;

import android.media.AudioRecord;

/** An AudioRecord to pull audio from. */
public interface PullableSource {

    AudioRecordConfig config();

    int pullSizeInBytes();

    /** A new AudioRecord with the config, already recording. */
    AudioRecord preparedToBePulled();

    /** Pulls buffers of the AudioRecord's minimum buffer size. */
    class Default implements PullableSource {

        private final AudioRecordConfig config;
        private final int minimumBufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            minimumBufferSize = AudioRecord.getMinBufferSize(config.frequency(), config.channelPositionMask(), config.audioEncoding());
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public int pullSizeInBytes() {
            return minimumBufferSize;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = new AudioRecord(config.audioSource(), config.frequency(), config.channelPositionMask(),
                    config.audioEncoding(), minimumBufferSize);
            audioRecord.startRecording();
            return audioRecord;
        }
    }
}
