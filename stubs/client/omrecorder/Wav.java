// Replacement for com.kailashdabhi:om-recorder (not served here): the Wav recorder. The file gets a
// 44-byte header placeholder, then the PCM data as it is pulled on the recorder's own thread; stopRecording waits for
// that thread and writes the RIFF/fmt/data header with the final sizes.
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Records into a WAV file. */
final class Wav implements Recorder {

    private static final int HEADER_SIZE = 44;

    private final PullTransport pullTransport;
    private final File file;
    private OutputStream outputStream;
    private Thread thread;

    Wav(PullTransport pullTransport, File file) {
        this.pullTransport = pullTransport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            throw new RuntimeException("could not build OutputStream from this file " + file.getName(), e);
        }
        thread = new Thread(() -> {
            try {
                pullTransport.start(outputStream);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }, "omrecorder");
        thread.start();
    }

    @Override
    public void stopRecording() throws IOException {
        pullTransport.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        outputStream.close();
        writeHeader();
    }

    @Override
    public void pauseRecording() {
        pullTransport.pause();
    }

    @Override
    public void resumeRecording() {
        pullTransport.resume();
    }

    private void writeHeader() throws IOException {
        AudioRecordConfig config = pullTransport.pullableSource().config();
        int channels = Integer.bitCount(config.channelPositionMask());
        int bits = config.bitsPerSample();
        int dataSize = (int) (file.length() - HEADER_SIZE);
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(config.frequency()).putInt(config.frequency() * channels * bits / 8).putShort((short) (channels * bits / 8))
                .putShort((short) bits).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            wav.write(header.array());
        }
    }
}
