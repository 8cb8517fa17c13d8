/*
 * Keeps one shared recorder that captures microphone audio on its own thread and passes each chunk
 * read to the listener until stopRecording. Start and stop are synchronized on the single
 * instance, and the volatile recording flag ends the read loop.
 */
package netdev;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 对讲录音：8000Hz 单声道 16 位 PCM，录到的每段数据交给监听
 */
public class AudioRecordManager {

    public interface OnAudioRecordListener {
        void onVoiceRecord(byte[] bArr, int iSize);
    }

    private static final int SAMPLE_RATE = 8000;
    private static AudioRecordManager instance;

    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording;

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) instance = new AudioRecordManager();
        return instance;
    }

    /** 需录音权限 */
    @SuppressLint("MissingPermission")
    public synchronized void startRecording(final OnAudioRecordListener listener) {
        // A second start while recording is ignored, so the first listener keeps receiving.
        if (recording) return;
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // 640 bytes at 8000 samples per second, 2 bytes each, is 40 ms of audio; it also covers
        // getMinBufferSize returning a negative error code.
        final int bufferSize = Math.max(minSize, 640);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // A recorder that failed to initialize is released and nothing starts, so recording stays
        // false.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return;
        }
        audioRecord = record;
        recording = true;
        record.startRecording();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (recording) {
                    int read = record.read(buffer, 0, buffer.length);
                    // The same buffer is reused for every read, so the listener must use or copy
                    // the first read bytes before returning.
                    if (read > 0 && listener != null) listener.onVoiceRecord(buffer, read);
                }
            }
        });
        recordThread.start();
    }

    public synchronized void stopRecording() {
        recording = false;
        if (recordThread != null) {
            try {
                // Waits up to 500 ms for the loop to see the cleared flag before the recorder is
                // stopped and released.
                recordThread.join(500);
            } catch (InterruptedException ignored) {
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
