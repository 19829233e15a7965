// Replaces com.lzy.okgo.request.PostRequest (OkGo HTTP library): a POST with the parameters as a form,
// or as multipart/form-data when a file is among them.
package com.lzy.okgo.request;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * tag and params are generic in their own type argument so that the app's
 * {@code PostRequest<X> r = OkGo.post(url).tag(this)} compiles; T itself only names the body type.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public <X> PostRequest<X> tag(Object tag) {
        this.tag = tag;
        return (PostRequest<X>) (PostRequest<?>) this;
    }

    /** Adds the parameters, replacing any held under the same names. */
    @SuppressWarnings("unchecked")
    public <X> PostRequest<X> params(HttpParams httpParams) {
        this.params.put(httpParams);
        return (PostRequest<X>) (PostRequest<?>) this;
    }

    @Override
    protected okhttp3.Request generateRequest(HttpParams allParams) {
        RequestBody body;
        if (allParams.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : allParams.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> entry : allParams.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    multipart.addFormDataPart(entry.getKey(), value);
                }
            }
            for (Map.Entry<String, List<File>> entry : allParams.fileParamsMap.entrySet()) {
                for (File file : entry.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
                }
            }
            body = multipart.build();
        }
        return new okhttp3.Request.Builder().url(url).post(body).build();
    }
}
