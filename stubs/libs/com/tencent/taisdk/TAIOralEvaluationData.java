// Stand-in for the Tencent TAI audio chunk: here the whole recording as a WAV file's bytes.
package com.tencent.taisdk;

public class TAIOralEvaluationData {

    public boolean bEnd;
    public byte[] audio;
}
