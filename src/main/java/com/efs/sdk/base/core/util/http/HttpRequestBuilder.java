package com.efs.sdk.base.core.util.http;

import com.efs.sdk.base.core.util.task.TaskListener;
import com.efs.sdk.base.http.AbsHttpListener;
import com.efs.sdk.base.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one request (a post unless its method is changed). Params are not sent: they come back in
 * the response's extra for the listener.
 */
public final class HttpRequestBuilder {
    public final HttpRequest request = new HttpRequest();
    private final List<TaskListener<HttpResponse>> listeners = new ArrayList<>(1);

    public HttpRequestBuilder(String url) {
        request.url = url;
        request.params = new HashMap<>();
    }

    public final HttpRequestBuilder headers(Map<String, String> headers) {
        request.headers = headers;
        return this;
    }

    public final HttpRequestBuilder param(String key, String value) {
        request.params.put(key, value);
        return this;
    }

    public final HttpRequestBuilder listener(AbsHttpListener listener) {
        listeners.add(listener);
        return this;
    }

    public final HttpResponseTask build() {
        HttpResponseTask task = new HttpResponseTask(request);
        task.addListeners(listeners);
        return task;
    }
}
