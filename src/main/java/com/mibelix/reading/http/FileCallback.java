package com.mibelix.reading.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.PathUtils;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the response body into the app's private files folder, "download/", under the last
 * segment of the url (e.g. .../12.zip -> files/download/12.zip, replacing an earlier one), and
 * passes that File on. The file gets its name only once complete. downloadProgress is called on
 * the main thread as the bytes come (at most every 100 ms), and last with status FINISH.
 */
public abstract class FileCallback extends AbsCallback<File> {

    private static final String FOLDER = "download";
    private static final long PROGRESS_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileCallback() {
    }

    @Override
    public File convertResponse(Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response body");
        }
        File folder = new File(PathUtils.getInternalAppFilesPath(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        List<String> segments = response.request().url().pathSegments();
        String name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        File file = new File(folder, name.length() == 0 ? "download" : name);
        File part = new File(folder, file.getName() + ".part");

        long totalSize = body.contentLength();
        long currentSize = 0;
        long lastReport = 0;
        postProgress(currentSize, totalSize, Progress.LOADING);
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentSize += len;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL) {
                    lastReport = now;
                    postProgress(currentSize, totalSize, Progress.LOADING);
                }
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (file.exists()) {
            file.delete();
        }
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("cannot rename " + part + " to " + file);
        }
        postProgress(currentSize, totalSize < 0 ? currentSize : totalSize, Progress.FINISH);
        return file;
    }

    /** Each report gets its own Progress, as the download goes on while it waits for the main thread. */
    private void postProgress(long currentSize, long totalSize, int status) {
        final Progress progress = new Progress();
        progress.currentSize = currentSize;
        progress.totalSize = totalSize;
        progress.fraction = status == Progress.FINISH ? 1f : totalSize > 0 ? (float) currentSize / totalSize : 0f;
        progress.status = status;
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
