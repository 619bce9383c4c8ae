/*
 * Handles responses to stat requests as one shared listener. onResult only passes the response to
 * RequestSender.handleTimeResponse, without copying request params. On success the HTTP result is
 * reported to WaStat. An integer found under one extra key is then re-sent as a stat event when a
 * reporter exists and stat reporting is enabled. onError reports the result unless the response is
 * null.
 */
package com.efs.sdk.base.core.request;

import android.text.TextUtils;

import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.stat.StatEvent;
import com.efs.sdk.base.core.stat.WaStat;
import com.efs.sdk.base.core.util.task.Task;
import com.efs.sdk.base.http.AbsHttpListener;
import com.efs.sdk.base.http.HttpResponse;

public final class WaStatResponseListener extends AbsHttpListener {
    private static short[] stringData = {21541, 21552, 21539, 21556, 25735, 25732, 25745, 25789, 25729, 25741, 25744, 25735,
            19384, 19380, 19381, 19389, 19378, 19388, 19332, 19384, 19380, 19373, 19390, 19369, 19386, 19388, 19390};

    static final class InstanceHolder {
        private static final WaStatResponseListener INSTANCE = new WaStatResponseListener();
    }

    private WaStatResponseListener() {
    }

    public static WaStatResponseListener getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public final void onResult(Task task, Object obj) {
        HttpResponse httpResponse = (HttpResponse) obj;
        if (httpResponse != null) {
            RequestSender.handleTimeResponse(httpResponse);
        }
    }

    @Override
    public final void onSuccess(HttpResponse httpResponse) {
        reportStat(httpResponse);
        String key = decode(0, 4, 21574);
        if (httpResponse.extra.containsKey(key)) {
            String value = httpResponse.extra.get(key);
            if (!TextUtils.isEmpty(value)) {
                // The value is parsed before the reporter and enable checks, so a non-numeric
                // value throws even when no event would be sent.
                int intValue = Integer.parseInt(value);
                WaStat waStat = WaStat.Holder.getInstance();
                if (waStat.reporter != null && ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
                    String statTag = waStat.config.statTag;
                    // The event is tagged with the configured stat tag and carries the parsed
                    // value under the same key it was read from.
                    StatEvent event = new StatEvent(decode(4, 12, 25826), decode(12, 27, 19419), statTag);
                    event.put(key, intValue);
                    waStat.reporter.send(event);
                }
            }
        }
    }

    @Override
    public final void onError(HttpResponse httpResponse) {
        // A null response is ignored here, as reportStat would dereference it.
        if (httpResponse == null) {
            return;
        }
        reportStat(httpResponse);
    }

    private static void reportStat(HttpResponse httpResponse) {
        WaStat.Holder.getInstance().reportHttpResult(String.valueOf(httpResponse.getHttpCode()), httpResponse.getBizCode(), httpResponse.getReqUrl());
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
