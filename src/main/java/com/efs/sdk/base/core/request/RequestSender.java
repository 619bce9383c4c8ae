/*
 * Sends signed file uploads and keeps the server clock offset that the request classes share.
 * uploadFile signs the params, appends a channel-dependent suffix to the base URL, puts the
 * signature in a header, adds type, size and a flag as params, and attaches HttpResultListener
 * before executing. handleTimeResponse, called from both listeners' onResult, reads the JSON body.
 * It sets the business code, marks a mismatching response failed, copies one field into extra and
 * learns the offset that getServerTime then uses.
 */
package com.efs.sdk.base.core.request;

import android.os.SystemClock;
import android.text.TextUtils;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.http.HttpRequestBuilder;
import com.efs.sdk.base.http.HttpResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RequestSender {
    /**
     * -1 means no offset learned yet; volatile so a value written by handleTimeResponse is seen by
     * getServerTime on other threads.
     */
    private static volatile long timeOffset = -1;
    private static short[] stringData = {8747, 8805, 8820, 8813, 8747, 8818, 8757, 8747, 8822, 8805, 8819, 8747, 8817, 8820,
            8808, 8811, 8805, 8800, 2382, 2304, 2321, 2312, 2382, 2327, 2384, 2382, 2316, 2312, 2329, 2382, 2324, 2321,
            2317, 2318, 2304, 2309, 3680, 3647, 3626, 3645, 3625, 3600, 3642, 3647, 3619, 3616, 3630, 3627, 2132, 2074,
            2059, 2070, 2084, 2071, 2068, 2076, 2056, 1384, 1405, 1390, 1401, 5258, 5254, 5261, 5260, 4733, 4705, 1719,
            3287, 3280, 3273, 3016, 3019, 3038, 2947, 3037, 3029, 2947, 3020, 3037, 3012, 8713, 8706, 8719, 8713, 8705,
            8762, 8722, 8760, 8719, 8734, 8735, 8728, 8708, 8778, 8719, 8728, 8728, 8709, 8728, 4192, 4165, 4185, 4186,
            4180, 4177, 4117, 4179, 4188, 4185, 4176, 4121, 4117, 4160, 4167, 4185, 4117, 4188, 4166, 4117, 874, 873,
            892, 801, 895, 887, 801, 878, 895, 870, 9356, 9355, 9360, 9430, 9363, 9374, 9370, 9375, 9374, 9353, 112,
            125, 116, 97, 2159, 2165, 2150, 2169, 6130, 6136, 6139, 6115, 6091, 6136, 6141, 6137, 6141, 6112};
    public boolean logEnabled = true;

    public static RequestSender getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final RequestSender INSTANCE = new RequestSender();
    }

    // Server-synchronized time once an offset has been learned, otherwise the local wall clock.
    public static long getServerTime() {
        if (timeOffset == -1) {
            return System.currentTimeMillis();
        }
        // elapsedRealtime counts from boot and ignores wall-clock changes: with offset 999,950,000
        // and 60,000 ms elapsed, this returns 1,000,010,000.
        return SystemClock.elapsedRealtime() + timeOffset;
    }

    private RequestSender() {
    }

    public final HttpResponse uploadFile(String url, RequestParams params, File file, boolean countsToQuota) {
        String sign = params.sign();
        String fullUrl = buildUrl(url, params);
        if (this.logEnabled) {
            Log.i(decode(120, 130, 783), decode(100, 120, 4149) + fullUrl);
        }
        Map<String, String> map = new HashMap<>(1);
        map.put(decode(130, 140, 9467), sign);
        HttpRequestBuilder builder = new HttpRequestBuilder(fullUrl).headers(map);
        builder.request.file = file;
        // The attached HttpResultListener's onResult moves the request's params into the
        // response's extra map; the quota flag goes as "true" or "false" and the long size via
        // string concatenation.
        return builder.param(decode(140, 144, 4), params.type).param(decode(144, 148, 2076), "" + params.size).param(decode(148, 158, 6036), Boolean.toString(countsToQuota)).listener(HttpResultListener.getInstance()).build().execute();
    }

    public static String buildUrl(String baseUrl, RequestParams params) {
        StringBuilder sb = new StringBuilder();
        // Channels 1, 2 and 3 each choose their own suffix; any other value, 0 included, takes the
        // default.
        switch (params.channel) {
            case 1:
                sb.append(decode(48, 57, 2171));
                break;
            case 2:
                sb.append(decode(36, 48, 3663));
                break;
            case 3:
                sb.append(decode(18, 36, 2401));
                break;
            default:
                sb.append(decode(0, 18, 8708));
                break;
        }
        return baseUrl + sb.toString();
    }

    static void handleTimeResponse(HttpResponse response) {
        String extraKey = decode(57, 61, 1291);
        // Only a successful response with a non-empty body is parsed; anything else is left
        // untouched.
        if (response != null && response.succ && !TextUtils.isEmpty(response.data)) {
            try {
                JSONObject json = new JSONObject(response.data);
                // A missing code field gets a default code; any code other than the expected one
                // flips succ to false.
                String bizCode = json.optString(decode(61, 65, 5353), decode(65, 67, 4688));
                response.setBizCode(bizCode);
                if (!decode(67, 68, 1671).equals(bizCode)) {
                    response.succ = false;
                }
                if (json.has(extraKey)) {
                    response.extra.put(extraKey, json.getString(extraKey));
                }
                // Server time arrives in seconds; the offset is reset only when it differs from
                // current server time by more than 1,500,000 ms, e.g. local 1,000,000 vs server
                // 2,600,000 differs by 1,600,000 and resets it.
                long serverTime = json.getLong(decode(68, 71, 3236)) * 1000;
                if (Math.abs(serverTime - getServerTime()) > 1500000) {
                    timeOffset = serverTime - SystemClock.elapsedRealtime();
                }
            } catch (Throwable th) {
                Log.e(decode(71, 81, 2989), decode(81, 100, 8810), th);
            }
        }
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (stringData[start + index] ^ key);
        }
        return new String(chars);
    }
}
