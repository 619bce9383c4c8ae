// Stand-in for the WeChat Pay SDK's domain chooser: which host a request goes to, and a report of how it went.
package com.github.wxpay.sdk;

public interface IWXPayDomain {

    void report(String domain, long elapsedTimeMillis, Exception ex);

    DomainInfo getDomain(WXPayConfig config);

    class DomainInfo {
        public final String domain;
        public final boolean primaryDomain;

        public DomainInfo(String domain, boolean primaryDomain) {
            this.domain = domain;
            this.primaryDomain = primaryDomain;
        }
    }
}
