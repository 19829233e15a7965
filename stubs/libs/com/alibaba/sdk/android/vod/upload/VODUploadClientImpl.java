// Stand-in for the Alibaba Cloud VOD upload client (the cloud service is not reachable here).
// On start, each added file is announced with onUploadStarted (where the app sets its auth and
// address), then sent by HTTP POST to the upload address, a URL, as multipart/form-data with the
// text field "auth" (the upload auth, as given) followed by the file in the field "file". A 2xx
// answer is onUploadSucceed, anything else onUploadFailed(info, HTTP status or error, message).
// Callbacks run on the main thread.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class VODUploadClientImpl implements VODUploadClient {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private final List<Item> items = new ArrayList<>();
    private VODUploadCallback callback;
    private boolean running;
    private Call call;

    /** A queued file with the auth and address set for it. */
    private static class Item {
        final UploadFileInfo info;
        String auth;
        String address;
        boolean started;
        boolean done;

        Item(UploadFileInfo info) {
            this.info = info;
        }
    }

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        // The VodInfo is ignored in this stub, whereas the real client uses its title and other
        // details for the uploaded video.
        items.add(new Item(new UploadFileInfo(filePath)));
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        for (Item item : items) {
            if (item.info == info) {
                item.auth = uploadAuth;
                item.address = uploadAddress;
            }
        }
    }

    @Override
    public void start() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    running = true;
                    next();
                }
            }
        });
    }

    @Override
    public void stop() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                running = false;
                if (call != null) {
                    call.cancel();
                    call = null;
                }
            }
        });
    }

    /** Sets a new auth for the file not yet uploaded and goes on with the queue. */
    @Override
    public void resumeWithAuth(final String uploadAuth) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Item item : items) {
                    if (!item.done) {
                        item.auth = uploadAuth;
                        break;
                    }
                }
            }
        });
        start();
    }

    private void next() {
        if (!running || call != null) {
            return;
        }
        Item item = null;
        for (Item each : items) {
            if (!each.done) {
                item = each;
                break;
            }
        }
        if (item == null) {
            running = false;
            return;
        }
        if (!item.started) {
            item.started = true;
            if (callback != null) {
                callback.onUploadStarted(item.info);
            }
            if (!running) {
                return;
            }
        }
        upload(item);
    }

    private void upload(final Item item) {
        // Here the upload address must be a plain HTTP URL. In the real SDK, the upload address
        // and auth are Base64-encoded values that name an OSS bucket and its credentials, and the
        // file goes to OSS.
        HttpUrl url = item.address == null ? null : HttpUrl.parse(item.address);
        if (url == null) {
            finish(item, false, "InvalidAddress", "no upload address");
            return;
        }
        File file = new File(item.info.getFilePath());
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("auth", item.auth == null ? "" : item.auth)
                .addFormDataPart("file", file.getName(), new FileBody(item.info, file))
                .build();
        final Call thisCall = client.newCall(new Request.Builder().url(url).post(body).build());
        call = thisCall;
        thisCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call == thisCall) {
                            call = null;
                            finish(item, false, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call c, Response response) {
                final boolean success = response.isSuccessful();
                final String code = String.valueOf(response.code());
                final String message = response.message();
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (call == thisCall) {
                            call = null;
                            finish(item, success, code, message);
                        }
                    }
                });
            }
        });
    }

    private void finish(Item item, boolean success, String code, String message) {
        item.done = true;
        if (callback != null) {
            if (success) {
                callback.onUploadSucceed(item.info);
            } else {
                callback.onUploadFailed(item.info, code, message);
            }
        }
        next();
    }

    /** The file's bytes, reporting progress as they are sent. */
    private class FileBody extends RequestBody {

        private final UploadFileInfo info;
        private final File file;

        FileBody(UploadFileInfo info, File file) {
            this.info = info;
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long totalSize = file.length();
            long sent = 0;
            Source source = Okio.source(file);
            try {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 64 * 1024)) != -1) {
                    sink.write(buffer, read);
                    sent += read;
                    final long uploadedSize = sent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onUploadProgress(info, uploadedSize, totalSize);
                            }
                        }
                    });
                }
            } finally {
                source.close();
            }
        }
    }
}
