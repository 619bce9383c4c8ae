/*
 * HTTP calls that each return an HttpResponse directly: one get with headers, and posts carrying
 * either a File or raw bytes.
 */
package com.efs.sdk.base.http;

import java.io.File;
import java.util.Map;

public interface IHttpUtil {
    HttpResponse get(String url, Map<String, String> header);

    HttpResponse postAsFile(String url, Map<String, String> header, byte[] data);

    HttpResponse post(String url, Map<String, String> header, File file);

    HttpResponse post(String url, Map<String, String> header, byte[] data);
}
