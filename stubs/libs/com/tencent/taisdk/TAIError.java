// Stand-in for the Tencent TAI error report.
package com.tencent.taisdk;

public class TAIError {

    public int code;
    public String desc;
    public String requestId;
}
