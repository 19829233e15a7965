// Replaces com.lzy.okgo.model.Progress (OkGo HTTP library): the state of a transfer, passed to
// Callback.downloadProgress / uploadProgress.
package com.lzy.okgo.model;

public class Progress {
    public static final int NONE = 0;
    public static final int LOADING = 1;
    public static final int ERROR = 2;
    public static final int FINISH = 3;

    /** Bytes transferred so far. */
    public long currentSize;
    /** Total bytes, or -1 when the server does not say. */
    public long totalSize = -1;
    /** currentSize / totalSize, from 0 to 1 (0 while the total is unknown). */
    public float fraction;
    public int status = NONE;

    @Override
    public String toString() {
        return "Progress{fraction=" + fraction + ", totalSize=" + totalSize + ", currentSize=" + currentSize
                + ", status=" + status + "}";
    }
}
