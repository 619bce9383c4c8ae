/*
 * Hooks fire per tracked request, keyed by requestId in both the request and the response info.
 */
package com.efs.sdk.net.pipeline;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hooks a network stack calls for each request it tracks.
 */
public interface TrackListener {
    void onStart();

    void onRequestStart(RequestInfo requestInfo);

    void onResponse(ResponseInfo responseInfo);

    InputStream interceptStream(String requestId, String encoding, String compression, InputStream inputStream);

    String nextId();

    interface RequestInfo {
        String requestId();

        String contentType();

        String ip();

        /**
         * Reading the body can fail with IOException, so callers must handle it.
         */
        byte[] body() throws IOException;
    }

    interface ResponseInfo {
        String requestId();

        int statusCode();
    }
}
