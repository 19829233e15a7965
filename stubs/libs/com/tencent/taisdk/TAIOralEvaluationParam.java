// Stand-in for the Tencent TAI speech-scoring request: the fields the app fills in. Only context
// and sessionId are used here; the rest were for the cloud service.
package com.tencent.taisdk;

import android.content.Context;

public class TAIOralEvaluationParam {

    public Context context;
    public String appId;
    public String sessionId;
    public String secretId;
    public String secretKey;
    public String refText;
    public int workMode;
    public int storageMode;
    public int serverType;
    public int fileType;
    public int evalMode;
    public double scoreCoeff;
}
