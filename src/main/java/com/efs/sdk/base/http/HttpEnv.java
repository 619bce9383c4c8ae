/*
 * Eager singleton that captures HttpClient's instance once, at class load, and hands the same
 * IHttpUtil out on every call.
 */
package com.efs.sdk.base.http;

import com.efs.sdk.base.core.util.http.HttpClient;

/**
 * Gives the HTTP implementation that requests run through.
 */
public final class HttpEnv {
    private static final HttpEnv INSTANCE = new HttpEnv();
    private final IHttpUtil httpUtil = HttpClient.getInstance();

    private HttpEnv() {
    }

    public static HttpEnv getInstance() {
        return INSTANCE;
    }

    public IHttpUtil getHttpUtil() {
        return httpUtil;
    }
}
