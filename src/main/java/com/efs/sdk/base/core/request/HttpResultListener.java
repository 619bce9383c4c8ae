/*
 * Handles the outcome of upload requests as one shared listener. onResult moves the request's
 * params into the response's extra map and passes the response to
 * RequestSender.handleTimeResponse, which can mark it failed and adjust the server clock offset.
 * onSuccess may then post a type and size to ThrottleHandler. Both onSuccess and onError report
 * the HTTP code, business code and URL to WaStat, and raise the config version when the response
 * carries a higher one. onSuccess also bumps the success counter, and responses are logged only in
 * debug mode.
 */
package com.efs.sdk.base.core.request;

import android.os.Message;
import android.text.TextUtils;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.dispatch.ThrottleHandler;
import com.efs.sdk.base.core.config.refresh.ConfigManager;
import com.efs.sdk.base.core.stat.WaStat;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.http.HttpRequest;
import com.efs.sdk.base.core.util.task.Task;
import com.efs.sdk.base.http.AbsHttpListener;
import com.efs.sdk.base.http.HttpResponse;

public final class HttpResultListener extends AbsHttpListener {
    private static short[] stringData = {709, 704, 732, 735, 721, 724, 656, 706, 725, 707, 709, 732, 708, 656, 650, 656, 4164,
            4163, 4174, 4177, 4167, 4691, 4703, 4621, 4634, 4620, 4623, 4703, 4630, 4620, 4703, 5542, 5541, 5552, 5613,
            5555, 5563, 5613, 5538, 5555, 5546, 5946, 5935, 5948, 5931, 23155, 23161, 23162, 23138, 23114, 23161, 23164,
            23160, 23164, 23137, 20607, 20594, 20603, 20590, 18422, 18412, 18431, 18400};

    /**
     * The JVM creates INSTANCE once, thread-safely, when getInstance first touches this holder.
     */
    static final class InstanceHolder {
        private static final HttpResultListener INSTANCE = new HttpResultListener();
    }

    private HttpResultListener() {
    }

    public static HttpResultListener getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public final void onResult(Task task, Object obj) {
        HttpResponse httpResponse = (HttpResponse) obj;
        if (httpResponse != null) {
            HttpRequest httpRequest = (HttpRequest) task;
            // Copying into extra lets onSuccess and onError, which receive only the response, read
            // values that were set as request params; the request's own map is then emptied.
            httpResponse.extra.putAll(httpRequest.params);
            httpRequest.params.clear();
            RequestSender.handleTimeResponse(httpResponse);
        }
    }

    @Override
    public final void onSuccess(HttpResponse httpResponse) {
        String switchKey = decode(45, 55, 23061);
        // The throttle message is skipped only when the entry exists and is exactly the string
        // "false"; a missing entry, "true" or even "FALSE" still sends it, since equals is
        // case-sensitive.
        if (!httpResponse.extra.containsKey(switchKey) || !Boolean.FALSE.toString().equals(httpResponse.extra.get(switchKey))) {
            String typeKey = decode(55, 59, 20491);
            String type;
            // A missing type becomes an empty string; a missing or empty size becomes 0, while
            // a non-numeric one throws.
            if (httpResponse.extra.containsKey(typeKey)) {
                type = httpResponse.extra.get(typeKey);
            } else {
                type = "";
            }
            String sizeKey = decode(59, 63, 18309);
            int size = 0;
            if (httpResponse.extra.containsKey(sizeKey)) {
                String sizeValue = httpResponse.extra.get(sizeKey);
                if (!TextUtils.isEmpty(sizeValue)) {
                    size = Integer.parseInt(sizeValue);
                }
            }
            // Message.obtain takes a pooled message; it goes out with what 0, obj holding the type
            // and arg1 the size.
            ThrottleHandler handler = ThrottleHandler.getInstance();
            Message message = Message.obtain();
            message.what = 0;
            message.obj = type;
            message.arg1 = size;
            handler.sendMessage(message);
        }
        // Reporting, counting and the version update run whether or not the throttle message was
        // sent; a non-numeric version value throws inside updateConfigVersion before logResponse
        // runs.
        reportResult(httpResponse);
        WaStat.Holder.getInstance().counters.successCount.incrementAndGet();
        updateConfigVersion(httpResponse);
        logResponse(httpResponse);
    }

    @Override
    public final void onError(HttpResponse httpResponse) {
        // Logging comes before the null check so a null response is still logged; reportResult and
        // updateConfigVersion would dereference it.
        logResponse(httpResponse);
        if (httpResponse == null) {
            return;
        }
        reportResult(httpResponse);
        updateConfigVersion(httpResponse);
    }

    private static void logResponse(HttpResponse httpResponse) {
        if (ControllerCenter.getGlobalEnvStruct().isDebug()) {
            StringBuilder stringBuilder = new StringBuilder(decode(0, 16, 688));
            if (httpResponse == null) {
                stringBuilder.append(decode(16, 21, 4130));
            } else {
                stringBuilder.append(httpResponse.succ);
                stringBuilder.append(decode(21, 31, 4735));
                stringBuilder.append(httpResponse.toString());
            }
            Log.i(decode(31, 41, 5571), stringBuilder.toString());
        }
    }

    private static void reportResult(HttpResponse httpResponse) {
        WaStat.Holder.getInstance().reportHttpResult(String.valueOf(httpResponse.getHttpCode()), httpResponse.getBizCode(), httpResponse.getReqUrl());
    }

    private static void updateConfigVersion(HttpResponse httpResponse) {
        // The version only ever rises: with a current version 3, a value "5" calls
        // notifyVersion(5), while "3" or "2" does nothing; a missing or empty value returns early
        // and a non-numeric one throws.
        String key = decode(41, 45, 5977);
        if (!httpResponse.extra.containsKey(key)) {
            return;
        }
        String value = httpResponse.extra.get(key);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int version = Integer.parseInt(value);
        if (version > ConfigManager.getInstance().config.version) {
            ConfigManager.getInstance().notifyVersion(version);
        }
    }

    // Decodes an XOR-obfuscated string from the table.
    private static String decode(int start, int end, int key) {
        // start is inclusive and end exclusive; each char is a table entry XORed with key and cut
        // to 16 bits.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (stringData[start + index] ^ key);
        }
        return new String(chars);
    }
}
