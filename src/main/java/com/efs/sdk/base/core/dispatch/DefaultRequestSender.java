/*
 * Sends one RequestPacket to the configured base URL and picks the transport from the header's
 * sendMode. Header fields are first copied into a RequestParams. Mode 0 signs those params, builds
 * a URL from them, and posts the packet's in-memory bytes through HttpRequestBuilder. Mode 1 hands
 * the packet's file to RequestSender.uploadFile. Any other mode returns a new HttpResponse without
 * touching the network. After a successful response, the packet's file is deleted only if the
 * caller asked for that.
 */
package com.efs.sdk.base.core.dispatch;

import com.efs.sdk.base.core.config.refresh.ConfigManager;
import com.efs.sdk.base.core.model.RequestPacket;
import com.efs.sdk.base.core.request.RequestParams;
import com.efs.sdk.base.core.request.HttpResultListener;
import com.efs.sdk.base.core.request.RequestSender;
import com.efs.sdk.base.core.util.FileDeleter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.http.HttpRequestBuilder;
import com.efs.sdk.base.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class DefaultRequestSender implements RequestSenderApi {
    private static short[] encoded = {3412, 3409, 3405, 3406, 3392, 3397, 3329, 3395, 3412, 3399, 3399, 3396, 3411, 3329,
            3399, 3400, 3405, 3396, 3341, 3329, 3412, 3411, 3405, 3329, 3400, 3410, 3329, 7990, 7989, 7968, 8061, 7971,
            7979, 8061, 7986, 7971, 7994, 3526, 3521, 3546, 3484, 3545, 3540, 3536, 3541, 3540, 3523, 2974, 2963, 2970,
            2959, 7598, 7604, 7591, 7608, 1590, 1596, 1599, 1575, 1551, 1596, 1593, 1597, 1593, 1572};

    @Override
    public final HttpResponse send(RequestPacket requestPacket, boolean deleteAfterSend) {
        HttpResponse httpResponse;
        // The fields cross over under different names: format becomes channel, encoding becomes
        // sdkVersion, and subtype becomes token.
        RequestParams requestParams = RequestParams.create();
        requestParams.channel = requestPacket.header.format;
        requestParams.sdkVersion = requestPacket.header.encoding;
        requestParams.token = requestPacket.header.subtype;
        requestParams.type = requestPacket.header.type;
        requestParams.size = requestPacket.getSize();
        // The URL is read once and used by both modes.
        String baseUrl = ConfigManager.getInstance().getBaseUrl(false);
        // Mode 0 uploads the in-memory bytes as a file part. Mode 1 hands the packet's file
        // to the client's file upload.
        if (requestPacket.header.sendMode == 0) {
            RequestSender requestSender = RequestSender.getInstance();
            String headerAuthorization = requestParams.sign();
            String url = RequestSender.buildUrl(baseUrl, requestParams);
            if (requestSender.logEnabled) {
                // The full URL is logged only while the sender's logEnabled flag is set.
                Log.i(decode(27, 37, 8019), decode(0, 27, 3361).concat(url));
            }
            Map<String, String> headers = new HashMap<>(1);
            // The signature from sign() goes under a single header whose name is decoded from the
            // table.
            headers.put(decode(37, 47, 3505), headerAuthorization);
            HttpRequestBuilder builder = new HttpRequestBuilder(url).headers(headers);
            builder.request.body = requestPacket.data;
            // The body is the packet's byte array, not its file, so a mode 0 packet must carry its
            // data in memory.
            builder.request.saveAsFile = true;
            // Three extra params are added: the type, the size as a decimal string, and
            // countsToQuota as "true" or "false". The result of execute() becomes the response.
            httpResponse = builder.param(decode(47, 51, 3050), requestParams.type).param(decode(51, 55, 7645), "" + requestParams.size).param(decode(55, 65, 1616), Boolean.toString(requestPacket.options.countsToQuota)).listener(HttpResultListener.getInstance()).
            build().execute();
        } else if (1 == requestPacket.header.sendMode) {
            httpResponse = RequestSender.getInstance().uploadFile(baseUrl, requestParams, requestPacket.file, requestPacket.options.countsToQuota);
        } else {
            httpResponse = new HttpResponse();
        }
        // A failed send leaves the file in place. For mode 0, the file is deleted too, even though
        // its bytes came from data.
        if (httpResponse.succ && deleteAfterSend) {
            FileDeleter.delete(requestPacket.file);
        }
        return httpResponse;
    }

    // XOR-decodes a slice of the encoded table.
    private static String decode(int start, int end, int key) {
        // end is exclusive, so decode(47, 51, k) builds four characters from entries 47 to 50.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
