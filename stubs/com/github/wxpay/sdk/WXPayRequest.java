// Stand-in for the WeChat Pay SDK's request sender: posts the order XML over HTTPS to the config's domain (a billing service that can't be reached here).
package com.github.wxpay.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WXPayRequest {

    private final WXPayConfig config;

    public WXPayRequest(WXPayConfig config) {
        this.config = config;
    }

    /** Posts data to https://domain + urlSuffix and returns the answer's body; uuid and autoReport go unused here. */
    public String requestWithoutCert(String urlSuffix, String uuid, String data, boolean autoReport) throws Exception {
        IWXPayDomain domains = config.getWXPayDomain();
        IWXPayDomain.DomainInfo info = domains.getDomain(config);
        long start = System.currentTimeMillis();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://" + info.domain + urlSuffix).openConnection();
            connection.setConnectTimeout(config.getHttpConnectTimeoutMs());
            connection.setReadTimeout(config.getHttpReadTimeoutMs());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            domains.report(info.domain, System.currentTimeMillis() - start, null);
            return body.toString("UTF-8");
        } catch (Exception e) {
            domains.report(info.domain, System.currentTimeMillis() - start, e);
            throw e;
        }
    }
}
