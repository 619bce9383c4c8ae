/*
 * Fetches the remote configuration body over HTTP as a lazily created singleton. refresh first
 * checks connectivity. It then asks ConfigManager for the base URL, appends a fixed path, and
 * sends a request carrying the signature from RequestParams in a single header. A failed response
 * is retried only when its business code equals one specific value, for at most three attempts.
 * Any other failure and the no-network case return an empty string; otherwise the response data is
 * returned.
 */
package com.efs.sdk.base.core.config.refresh;

import android.text.TextUtils;

import com.efs.sdk.base.IConfigRefreshAction;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.request.RequestParams;
import com.efs.sdk.base.core.request.RequestSender;
import com.efs.sdk.base.core.request.WaStatResponseListener;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.NetworkUtil;
import com.efs.sdk.base.core.util.http.HttpRequestBuilder;
import com.efs.sdk.base.core.util.http.HttpResponseTask;
import com.efs.sdk.base.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

public final class RemoteConfigFetcher implements IConfigRefreshAction {
    private static short[] encoded = {-19212, -19209, -19230, -19265, -19214, -19202, -19201, -19209, -19208, -19210, -26782,
            -26802, -26801, -26809, -26808, -26810, -26879, -26797, -26812, -26809, -26797, -26812, -26798, -26807,
            -26879, -26809, -26816, -26808, -26803, -26867, -26879, -26801, -26812, -26795, -26794, -26802, -26797,
            -26806, -26879, -26808, -26798, -26879, -26811, -26808, -26798, -26814, -26802, -26801, -26801, -26812,
            -26814, -26795, -26812, -26811, -26865, -24804, -24750, -24765, -24738, -24724, -24752, -24752, -31211,
            -31209, -31226, -31150, -31215, -31203, -31204, -31212, -31205, -31211, -31150, -31212, -31232, -31203,
            -31201, -31150, -31231, -31209, -31232, -31228, -31209, -31232, -31138, -31150, -31225, -31232, -31202,
            -31150, -31205, -31231, -31150, -28940, -28937, -28958, -28993, -28959, -28951, -28993, -28944, -28959,
            -28936, -32708, -32709, -32736, -32666, -32733, -32722, -32726, -32721, -32722, -32711, -29017, -29019,
            -29004, -25692, -25691, -25691, -25691, -20334, -20322, -20321, -20329, -20328, -20330, -20271, -20349,
            -20332, -20352, -20348, -20332, -20350, -20347, -20271, -20350, -20348, -20334, -20334, -20259, -20271,
            -20334, -20322, -20321, -20329, -20328, -20330, -20271, -20328, -20350, -20277, -20229, -20271};

    /**
     * Holder is initialised on the first getInstance call, and the JVM's class-initialisation
     * locking makes that creation happen once.
     */
    static final class Holder {
        private static final RemoteConfigFetcher INSTANCE = new RemoteConfigFetcher();
    }

    public static RemoteConfigFetcher getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public final String refresh() {
        String tag = decode(0, 10, -19311);
        String data = "";
        if (NetworkUtil.isConnected(ControllerCenter.getGlobalEnvStruct().mAppContext)) {
            String baseUrl = ConfigManager.getInstance().getBaseUrl(true);
            // The same params object is signed again on every attempt, and each attempt builds a
            // fresh URL, header map and task.
            RequestParams params = RequestParams.create();
            // i counts only the attempts that ended in the retry code. A success leaves the loop
            // through break.
            int i = 0;
            // up to three attempts; only one specific business code triggers a retry
            while (i < 3) {
                RequestSender sender = RequestSender.getInstance();
                String sign = params.sign();
                String url = baseUrl + decode(55, 62, -24781);
                if (sender.logEnabled) {
                    Log.i(decode(93, 103, -29039), decode(62, 93, -31118) + url);
                }
                Map<String, String> headers = new HashMap<>(1);
                headers.put(decode(103, 113, -32693), sign);
                HttpResponseTask task = new HttpRequestBuilder(url).headers(headers).listener(WaStatResponseListener.getInstance()).build();
                // The request method is set on the built task's request after build, before
                // execute.
                task.request.method = decode(113, 116, -28992);
                HttpResponse response = task.execute();
                if (!response.succ) {
                    // An empty business code counts as a non-retryable failure.
                    if (!TextUtils.isEmpty(response.getBizCode())) {
                        String bizCode = response.getBizCode();
                        if (decode(116, 120, -25707).equals(bizCode)) {
                            // If all three attempts return the retry code, the loop ends with data
                            // still "". That empty string is logged and returned below.
                            i++;
                            continue;
                        }
                    }
                    // Non-retryable failures return at once, skipping the result log.
                    return "";
                }
                data = response.data;
                break;
            }
            Log.i(tag, decode(120, 153, -20239) + data);
            return data;
        }
        // Without connectivity no request is made and the method returns "".
        Log.i(tag, decode(10, 55, -26847));
        return "";
    }

    // decodes a string from the XOR-encoded table
    private static String decode(int start, int end, int key) {
        // Same mechanism as the other decode methods: the char count is end minus start, and each
        // value is the table entry XORed with key.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
