/*
 * Supplies the WXPay SDK with this app's WeChat app id, merchant id and API key. These are read
 * from string resources through the application instance. It also provides a fixed API domain and
 * HTTP timeouts, while supplying no certificate stream and ignoring domain reports.
 */
package com.lantetia.skip;

import com.github.wxpay.sdk.IWXPayDomain;
import com.github.wxpay.sdk.WXPayConfig;
import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.tt.MyApplication;

import java.io.InputStream;

public class MyConfig  extends WXPayConfig {
    @Override
    public String getAppID() {
        return MyApplication.getInstance().getString(R.string.wx_app_id);
    }

    @Override
    public String getMchID() {
        return MyApplication.getInstance().getString(R.string.mch_id);
    }

    @Override
    public String getKey() {
        return MyApplication.getInstance().getString(R.string.wx_api_key);
    }

    @Override
    public InputStream getCertStream() {
        // Returning null means no client certificate is given to the SDK.
        return null;
    }

    @Override
    protected IWXPayDomain getWXPayDomain() {
        return new IWXPayDomain() {
            private static short[] ENCODED = {-6876, -6859, -6868, -6805, -6872, -6874, -6867, -6805, -6862, -6880,
                    -6868, -6851, -6868, -6869, -6805, -6860, -6860, -6805, -6874, -6870, -6872};

            @Override
            public void report(String domain, long elapsedTimeMillis, Exception ex) {}
            @Override
            public DomainInfo getDomain(WXPayConfig config) {
                // Always returns the same domain, flagged as primary.
                return new DomainInfo(decode(0, 21, -6843), true);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < chars.length; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        };
    }

    @Override
    public int getHttpConnectTimeoutMs() {
        // Connect timeout in milliseconds (8 seconds); the read timeout below is 10 seconds.
        return 8000;
    }

    @Override
    public int getHttpReadTimeoutMs() {
        return 10000;
    }
}
