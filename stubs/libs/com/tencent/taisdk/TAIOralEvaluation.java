// Stand-in for the Tencent TAI cloud speech scoring, which cannot run here. It records from the
// microphone (16 kHz mono PCM16) between start and stop and then reports, on the main thread, the
// recording as a WAV file's bytes with a result that has the request's sessionId and zero scores:
// nothing scores speech here. If the microphone cannot be opened, it reports onEvaluationError,
// and the stop then reports a final chunk without audio or result.
package com.tencent.taisdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

public class TAIOralEvaluation {

    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int ERROR_RECORD = 1;

    private TAIOralEvaluationListener listener;

    // The one microphone recording. A new recording may start while another one, of another
    // screen, still runs: that one is then dropped unreported.
    private static Session active;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Session session;

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    public void startRecordAndEvaluation(TAIOralEvaluationParam param) {
        synchronized (TAIOralEvaluation.class) {
            if (active != null) {
                active.drop();
            }
            session = new Session(param);
            active = session;
        }
        session.start();
    }

    public void stopRecordAndEvaluation() {
        if (session != null) {
            session.stop();
        }
    }

    public boolean isRecording() {
        return session != null && session.recording;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** One recording, from start to stop. */
    private class Session implements Runnable {

        private final TAIOralEvaluationParam param;
        private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        private AudioRecord audioRecord;
        private int bufferSize;
        private boolean started;
        private Thread worker;
        private volatile boolean recording;
        private boolean captured;
        private boolean stopped;
        private boolean reported;

        Session(TAIOralEvaluationParam param) {
            this.param = param;
        }

        void start() {
            bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), BYTES_PER_SECOND / 10);
            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.startRecording();
                }
            } catch (RuntimeException e) {
                // IllegalArgumentException, IllegalStateException, SecurityException
            }
            if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                TAIOralEvaluationData data = new TAIOralEvaluationData();
                data.bEnd = true;
                reportError(data, "cannot record audio");
                captured = true;
                return;
            }
            started = true;
            recording = true;
            worker = new Thread(this, "TAIOralEvaluation");
            worker.start();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[bufferSize];
            long startNanos = System.nanoTime();
            long total = 0;
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read < 0) {
                    TAIOralEvaluationData data = new TAIOralEvaluationData();
                    reportError(data, "audio read error " + read);
                    break;
                }
                pcm.write(buffer, 0, read);
                total += read;
                // Keeps to real time where the recorder hands out audio faster than it comes in.
                long aheadMillis = total * 1000 / BYTES_PER_SECOND - (System.nanoTime() - startNanos) / 1000000;
                if (aheadMillis > 0) {
                    try {
                        Thread.sleep(aheadMillis);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            audioRecord.stop();
            audioRecord.release();
            synchronized (this) {
                captured = true;
                if (stopped) {
                    report();
                }
            }
        }

        synchronized void stop() {
            recording = false;
            stopped = true;
            if (captured) {
                report();
            }
        }

        /** Ends a recording that was never stopped, without a report, and frees the microphone. */
        void drop() {
            synchronized (this) {
                if (stopped) {
                    return;
                }
                recording = false;
                reported = true;
            }
            if (worker != null) {
                try {
                    worker.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void reportError(final TAIOralEvaluationData data, String desc) {
            final TAIError error = new TAIError();
            error.code = ERROR_RECORD;
            error.desc = desc;
            error.requestId = param.sessionId;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEvaluationError(data, error);
                    }
                }
            });
        }

        /** The final chunk: the whole recording, with a result only when something was recorded. */
        private void report() {
            if (reported) {
                return;
            }
            reported = true;
            final TAIOralEvaluationData data = new TAIOralEvaluationData();
            data.bEnd = true;
            final TAIOralEvaluationRet ret;
            if (!started) {
                ret = null;
            } else {
                data.audio = wav(pcm.toByteArray());
                ret = new TAIOralEvaluationRet();
                ret.sessionId = param.sessionId;
                ret.audioUrl = "";
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (ret != null) {
                            listener.onEvaluationData(data, ret);
                        }
                        listener.onFinalEvaluationData(data, ret);
                    }
                }
            });
        }
    }

    /** 16 kHz mono PCM16 samples in a WAV (RIFF) file. */
    private static byte[] wav(byte[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + pcm.length);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + pcm.length);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, SAMPLE_RATE);
        writeInt(out, BYTES_PER_SECOND);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, pcm.length);
        out.write(pcm, 0, pcm.length);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }
}
