// Stand-in for the WeChat Pay SDK's config type (the served com.github.wxpay:wxpay-sdk 0.0.3 has an older, different API): the members the app calls.
package com.github.wxpay.sdk;

import java.io.InputStream;

public abstract class WXPayConfig {

    public abstract String getAppID();

    public abstract String getMchID();

    public abstract String getKey();

    public abstract InputStream getCertStream();

    protected abstract IWXPayDomain getWXPayDomain();

    public int getHttpConnectTimeoutMs() {
        return 6000;
    }

    public int getHttpReadTimeoutMs() {
        return 8000;
    }
}
