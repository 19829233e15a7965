// Stand-in for the Tencent TAI speech-scoring listener (the cloud service cannot run here).
package com.tencent.taisdk;

public interface TAIOralEvaluationListener {

    void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result);

    void onFinalEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result);

    void onEvaluationError(TAIOralEvaluationData data, TAIError error);

    void onEndOfSpeech(boolean isSpeechEnd);

    void onVolumeChanged(int volume);
}
