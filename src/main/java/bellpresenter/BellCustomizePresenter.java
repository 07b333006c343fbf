package bellpresenter;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.bean.HandleConfigData;
import com.lib.bean.OPFileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.device.AudioRecorder;
import bellcontract.BellCustomizeView;
import voice.VoiceSettings;

/**
 * Makes the custom alarm voice of a device channel and uploads it. There are two voices, by mode:
 * 0 made from text (the phone's text-to-speech) and 1 recorded with the microphone or read from a
 * WAV file. Both are kept as 8 kHz mono 16-bit PCM, the format the device plays; the upload sends
 * the chosen one in 32 KiB chunks (replies 5152 start, 5153 each chunk).
 */
public class BellCustomizePresenter implements IFunSDKResult, AudioRecorder.Listener {
    public static final int MODE_TEXT = 0;
    public static final int MODE_RECORD = 1;
    public static final int SAMPLE_RATE = 8000;
    /** Longest recording in seconds (also the recorder's buffer size in MB). */
    public static final int MAX_RECORD_SECONDS = 10;
    /** Largest voice file accepted, in bytes of 8 kHz PCM (one minute). */
    public static final int MAX_AUDIO_BYTES = SAMPLE_RATE * 2 * 60;
    public static final int CHUNK_SIZE = 1024 * 32;
    public static final int TIMEOUT = 60000;

    public String devId;
    public BellCustomizeView view;
    public int fileNumber;
    public int userId;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ByteBuffer[] voices = new ByteBuffer[2];
    public int[] voiceLengths = new int[2];
    public int mode = MODE_TEXT;

    /** 0 idle, 1 recording, 2 recorded. */
    public int recordState;
    public int recordDuration;
    public AudioRecorder recorder;
    public AudioTrack player;
    public TextToSpeech tts;

    public int transferHandle;
    public ByteBuffer uploadBuffer;
    public int uploadLength;

    public BellCustomizePresenter(String devId, BellCustomizeView view) {
        this.devId = devId;
        this.view = view;
        this.userId = FunSDK.RegUser(this);
    }

    /** The channel the voice is for. */
    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    /** The channel the last upload went to. */
    public int getCount() {
        return fileNumber;
    }

    /**
     * Chooses the voice used from now on; true when that voice exists.
     */
    public boolean switchMode(int mode) {
        this.mode = mode;
        return voiceLengths[mode] > 0;
    }

    /** The voice's PCM data from its start, for another screen to upload. */
    public ByteBuffer tagOf(int mode) {
        ByteBuffer voice = voices[mode];
        if (voice != null) {
            voice.position(0);
        }
        return voice;
    }

    /** Byte length of the voice. */
    public int indexOf(int mode) {
        return voiceLengths[mode];
    }

    // -- text to voice ---------------------------------------------------------------

    /**
     * Speaks the text into a WAV file (a lower pitch for the male voice) and keeps it as the text
     * voice. The result comes through onFileChecked.
     */
    public void textToVoice(final String text, final VoiceSettings.Gender gender) {
        final File file = new File(view.getContext().getCacheDir(), "bell_tts.wav");
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(view.getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    notifyFileChecked(false, -1);
                    return;
                }
                tts.setPitch(gender == VoiceSettings.Gender.Male ? 0.8f : 1.25f);
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        int result = storeWav(MODE_TEXT, file);
                        notifyFileChecked(result >= 0, result);
                    }

                    @Override
                    public void onError(String utteranceId) {
                        notifyFileChecked(false, -1);
                    }
                });
                if (tts.synthesizeToFile(text, new Bundle(), file, "bell_tts") != TextToSpeech.SUCCESS) {
                    notifyFileChecked(false, -1);
                }
            }
        });
    }

    /**
     * Reads a picked WAV file as the recorded voice. The result comes through onFileChecked.
     */
    public void loadAudioFile(String wavPath) {
        if (wavPath == null) {
            notifyFileChecked(false, -1);
            return;
        }
        int result = storeWav(MODE_RECORD, new File(wavPath));
        if (result >= 0) {
            recordState = 2;
        }
        notifyFileChecked(result >= 0, result);
    }

    /**
     * Converts a PCM WAV file to 8 kHz mono 16-bit and keeps it as the voice of the mode.
     * Returns 0, -1 for a file that is not PCM WAV, -2 for one too long.
     */
    public final int storeWav(int mode, File file) {
        byte[] data;
        try {
            data = readFile(file);
        } catch (IOException e) {
            return -1;
        }
        ByteBuffer wav = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length < 44 || wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
            return -1;
        }
        int channels = 0;
        int rate = 0;
        int bits = 0;
        int pos = 12;
        while (pos + 8 <= data.length) {
            int id = wav.getInt(pos);
            int size = wav.getInt(pos + 4);
            if (size < 0) {
                return -1;
            }
            if (id == 0x20746d66) { // "fmt "
                if (wav.getShort(pos + 8) != 1) {
                    return -1;
                }
                channels = wav.getShort(pos + 10);
                rate = wav.getInt(pos + 12);
                bits = wav.getShort(pos + 22);
            } else if (id == 0x61746164) { // "data"
                if (channels <= 0 || rate <= 0 || (bits != 8 && bits != 16)) {
                    return -1;
                }
                int end = Math.min(data.length, pos + 8 + size);
                byte[] pcm = toPcm8k(wav, pos + 8, end, channels, rate, bits);
                if (pcm.length > MAX_AUDIO_BYTES) {
                    return -2;
                }
                voices[mode] = ByteBuffer.wrap(pcm);
                voiceLengths[mode] = pcm.length;
                return 0;
            }
            pos += 8 + size + (size & 1);
        }
        return -1;
    }

    /**
     * Mixes the channels down and resamples (nearest sample) to 8 kHz 16-bit little endian.
     */
    public static byte[] toPcm8k(ByteBuffer wav, int start, int end, int channels, int rate, int bits) {
        int frameBytes = channels * bits / 8;
        int frames = (end - start) / frameBytes;
        int outFrames = (int) ((long) frames * SAMPLE_RATE / rate);
        ByteBuffer out = ByteBuffer.allocate(outFrames * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            int frame = (int) ((long) i * rate / SAMPLE_RATE);
            int offset = start + frame * frameBytes;
            int sum = 0;
            for (int c = 0; c < channels; c++) {
                if (bits == 16) {
                    sum += wav.getShort(offset + c * 2);
                } else {
                    sum += ((wav.get(offset + c) & 0xff) - 128) << 8;
                }
            }
            out.putShort((short) (sum / channels));
        }
        return out.array();
    }

    public static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            in.close();
        }
    }

    // -- recording -------------------------------------------------------------------

    public int getRecordState() {
        return recordState;
    }

    /** Seconds recorded so far. */
    public int getRecordDuration() {
        return recordDuration;
    }

    public void startRecord() {
        stopPlaying();
        recordDuration = 0;
        recorder = new AudioRecorder(this, MAX_RECORD_SECONDS);
        if (recorder.start()) {
            recordState = 1;
        } else {
            recorder = null;
            recordState = 0;
        }
        final int state = recordState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.updateTimerText(0);
            }
        });
        view.onRecordStateChanged(state);
    }

    /** The recording ends; its data arrives in onData. */
    public void stopRecord() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    @Override
    public void onProgress(final int seconds) {
        recordDuration = seconds;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.updateTimerText(seconds);
            }
        });
    }

    @Override
    public void onData(ByteBuffer data, int len) {
        byte[] pcm = new byte[len];
        data.get(pcm, 0, len);
        voices[MODE_RECORD] = ByteBuffer.wrap(pcm);
        voiceLengths[MODE_RECORD] = len;
        recorder = null;
        recordState = 2;
        view.onRecordStateChanged(2);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.onRecordStop();
            }
        });
    }

    // -- listening -------------------------------------------------------------------

    /**
     * Plays the voice of the mode once.
     */
    public void startRecordMode(int mode) {
        stopPlaying();
        if (voiceLengths[mode] <= 0) {
            return;
        }
        int length = voiceLengths[mode];
        player = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, length, AudioTrack.MODE_STATIC);
        player.write(voices[mode].array(), 0, length);
        player.play();
        view.updateProgressText(length / (SAMPLE_RATE * 2));
    }

    public final void stopPlaying() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    // -- upload ----------------------------------------------------------------------

    /**
     * Sends the voice of the mode to the device channel as its custom alarm voice.
     */
    public void uploadAudio(int mode) {
        if (voiceLengths[mode] <= 0) {
            view.onUploadComplete(false);
            return;
        }
        uploadBuffer = tagOf(mode);
        uploadLength = voiceLengths[mode];
        int[] channels = new int[]{fileNumber};
        OPFileBean file = new OPFileBean();
        file.setChannel(channels);
        file.setFileName("customAlarmVoice.pcm");
        file.setFilePurpose(0);
        file.setFileType(1);
        // Declared as half the PCM length, as the channel selection screen sends it.
        file.setFileSize(uploadLength / 2);
        file.setAction("Send");
        file.getParameter().setChannel(channels);
        file.getParameter().getAudioFormat().setBitRate(128);
        file.getParameter().getAudioFormat().setEncodeType("G711_ALAW");
        file.getParameter().getAudioFormat().setSampleBit(8);
        file.getParameter().getAudioFormat().setSampleRate(SAMPLE_RATE);
        transferHandle = FunSDK.DevStartFileTransfer(userId, devId, HandleConfigData.getSendData("OPFile", "0x01", file), TIMEOUT, 0);
    }

    public final void sendChunk(int seq) {
        int size = Math.min(CHUNK_SIZE, uploadLength - uploadBuffer.position());
        byte[] chunk = new byte[size];
        uploadBuffer.get(chunk, 0, size);
        int last = uploadBuffer.position() >= uploadLength ? 1 : 0;
        FunSDK.DevFileDataTransfer(userId, devId, chunk, last, TIMEOUT, seq);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5152:
                if (msg.arg1 < 0 || uploadBuffer == null) {
                    view.onUploadComplete(false);
                } else {
                    sendChunk(1);
                }
                break;
            case 5153:
                if (msg.arg1 < 0) {
                    FunSDK.DevStopFileTransfer(transferHandle);
                    view.onUploadComplete(false);
                } else if (uploadBuffer.position() < uploadLength) {
                    sendChunk(msgContent.seq + 1);
                } else {
                    FunSDK.DevStopFileTransfer(transferHandle);
                    view.onUploadComplete(true);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    public final void notifyFileChecked(final boolean checked, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.onFileChecked(checked, code);
            }
        });
    }

    public void release() {
        stopRecord();
        stopPlaying();
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        FunSDK.UnRegUser(userId);
    }
}
