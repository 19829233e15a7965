// Stand-in for the Tencent TAI scoring result. Nothing can score speech here, so the scores stay 0.
package com.tencent.taisdk;

public class TAIOralEvaluationRet {

    public String sessionId;
    public double pronAccuracy;
    public double pronFluency;
    public double pronCompletion;
    public String audioUrl;
}
