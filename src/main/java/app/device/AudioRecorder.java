/*
 * Captures microphone audio as 8 kHz mono 16-bit PCM on a background thread, amplifies each sample
 * and appends it to one preallocated ByteBuffer. start builds a RecordThread whose startRecording
 * opens the AudioRecord and launches run. stop only raises the volatile stopped flag, after which
 * run releases the recorder and hands the flipped buffer to the Listener through onData.
 * onProgress and onData both run on the recording thread, not on the caller's.
 */
package app.device;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * AudioRecord wrapper. Records 8 kHz mono PCM into a
 * ByteBuffer of maxMb MB, then hands the buffer back via the
 * Listener once stopped.
 */
public class AudioRecorder {

    public RecordThread thread;
    public Listener recorder;
    /**
     * Volatile because stop sets it from the caller's thread while run polls it; run also sets it
     * itself when the time limit is reached.
     */
    public volatile boolean stopped;
    public AudioRecord recording;
    public int bufferSize;
    public ByteBuffer buffer;
    public int maxMb;
    public long startTime;

    public interface Listener {
        /** Recording finished; data holds len bytes of PCM. */
        void onData(ByteBuffer data, int len);
        /** Called after every successful read until stop. seconds is elapsed since start. */
        void onProgress(int seconds);
    }

    public AudioRecorder(Listener recorder, int maxMb) {
        this.stopped = false;
        this.recording = null;
        this.maxMb = Integer.MAX_VALUE;
        this.bufferSize = 128;
        this.recorder = recorder;
        this.maxMb = maxMb;
        // Capacity is maxMb mebibytes, e.g. maxMb 2 gives 2,097,152 bytes; for maxMb 2048 or more
        // the int product wraps negative and allocate throws.
        this.buffer = ByteBuffer.allocate(maxMb * 1048576);
    }

    public boolean start() {
        if (this.thread == null) {
            this.thread = new RecordThread();
            // Returns false while a thread exists. A failed start keeps that thread, so later
            // calls also return false until stop.
            return this.thread.startRecording();
        }
        return false;
    }

    public void stop() {
        if (this.thread != null) {
            // Only signals the loop; release and onData happen later on the recording thread, so
            // the data is not ready when stop returns.
            this.thread.stopRecording();
            this.thread = null;
        }
    }

    public class RecordThread extends Thread {

        public synchronized boolean startRecording() {
            if (isAlive()) return false;
            stopped = false;

            int sampleRate = 8000;
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int minBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            recording = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    minBufSize);

            if (recording == null || recording.getState() == AudioRecord.STATE_UNINITIALIZED) {
                if (recording != null) recording.release();
                recording = null;
                return false;
            }

            // bufferSize starts at 128, so minBufSize becomes the read size only when a caller has
            // set the public field to 0 beforehand.
            if (bufferSize == 0) bufferSize = minBufSize;
            startTime = System.currentTimeMillis();
            super.start();
            return true;
        }

        public synchronized void stopRecording() {
            stopped = true;
        }

        @Override
        public void run() {
            if (recording == null) return;

            ((Buffer) AudioRecorder.this.buffer).clear();
            recording.startRecording();
            byte[] buffer = new byte[bufferSize];
            int seconds = 0;
            while (!stopped) {
                seconds = (int) ((System.currentTimeMillis() - startTime) / 1000L);
                int readLen = recording.read(buffer, 0, bufferSize);
                // software amplification (gain x3)
                for (int i = 0; i + 1 < buffer.length; i += 2) {
                    // Each little-endian 16-bit sample is tripled and clamped to the short range,
                    // e.g. 4096 becomes 12288, while 20000 gives 60000 and is held at 32767; the
                    // loop covers the whole array, not just readLen bytes.
                    int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)) * 3;
                    if (sample > Short.MAX_VALUE) sample = Short.MAX_VALUE;
                    if (sample < Short.MIN_VALUE) sample = Short.MIN_VALUE;
                    buffer[i] = (byte) sample;
                    buffer[i + 1] = (byte) (sample >> 8);
                }
                if (AudioRecord.ERROR_INVALID_OPERATION != readLen && readLen > 0) {
                    // The full bufferSize-byte array is appended, so the position grows by
                    // bufferSize per successful read.
                    AudioRecorder.this.buffer.put(buffer);
                    // Compares elapsed seconds with maxMb: with maxMb 4 the loop ends at the first
                    // successful read after 5 seconds, and that read gets no onProgress.
                    if (seconds > maxMb) {
                        stopped = true;
                        break;
                    }
                    if (recorder != null) recorder.onProgress(seconds);
                    continue;
                }
                // A failed or empty read waits 5 ms before retrying instead of spinning.
                SystemClock.sleep(5L);
            }

            if (recording != null) {
                if (recording.getState() == 3) {
                    recording.stop();
                }
                recording.release();
                recording = null;
                if (recorder != null) {
                    // Position is read before flip, so len is the byte count written; e.g. ten
                    // 128-byte reads give limit 1280 and len 1280, with position reset to 0.
                    int position = AudioRecorder.this.buffer.position();
                    ((Buffer) AudioRecorder.this.buffer).flip();
                    recorder.onData(AudioRecorder.this.buffer, position);
                }
            }
            thread = null;
        }
    }
}
