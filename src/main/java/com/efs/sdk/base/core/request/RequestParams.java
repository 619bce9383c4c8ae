/*
 * Gathers the identity and request fields for an upload and turns them into a signed, URL-encoded
 * header value. create fills the fields taken from the global environment, the app package and the
 * current config version, and the caller sets the rest before calling sign. sign reads
 * RequestSender.getServerTime, so a clock offset learned from earlier responses shifts both the
 * timestamp and any generated nonce.
 */
package com.efs.sdk.base.core.request;

import android.text.TextUtils;

import com.efs.sdk.base.core.config.refresh.ConfigManager;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.PackageUtil;
import com.efs.sdk.base.core.util.crypto.CipherUtil;
import com.efs.sdk.base.core.util.crypto.Codec;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class RequestParams {
    private static short[] stringData = {9448, 9463, 9450, 9463, 9440, 9463, 9388, 9396, 9404, 9399, 9406, 1456, 1455, 1460,
            1455, 1459, 5793, 5808, 5808, 769, 790, 863, 844, 7292, 7293, 2337, 2348, 2341, 2352, 1439, 1502, 1439,
            1418, 1422, 1502, 6612, 6594, 6614, 6303, 6282, 6297, 6286, 4903, 4923, 1488, 1503, 1493, 1475, 1502, 1496,
            1493, 5344, 5349, 5366, 5345, 4805, 4828, 597, 582, 593, 5228, 5236, 5190, 5226, 5245, 5234, 5190, 5231,
            5244, 5227, 4618, 7450, 843, 849, 863, 854, 773, 3259, 3256, 3245, 3312, 3261, 3249, 3248, 3256, 3255, 3257};
    String appId;
    String appVersion;
    String configVersion;
    String uid;
    public String type;
    public int sdkVersion;
    public long size = 0;
    String platform;
    String sdkName;
    /**
     * Channel 0 narrows the signed fields in sign, and RequestSender.buildUrl picks a URL suffix
     * for 1, 2 or 3.
     */
    public byte channel;
    public String token;
    public String nonce;
    /**
     * Never placed in the signed map; it keys the timestamp encryption and is appended to the
     * digest input.
     */
    String secret;

    /**
     * token, nonce, type, sdkVersion, channel and size are left at their defaults for
     * the caller to fill in.
     */
    public static RequestParams create() {
        RequestParams requestParams = new RequestParams();
        requestParams.appId = ControllerCenter.getGlobalEnvStruct().getAppid();
        requestParams.secret = ControllerCenter.getGlobalEnvStruct().getSecret();
        requestParams.uid = ControllerCenter.getGlobalEnvStruct().getUid();
        requestParams.platform = decode(0, 11, 9433);
        requestParams.appVersion = PackageUtil.getAppVersionName(ControllerCenter.getGlobalEnvStruct().mAppContext);
        requestParams.configVersion = String.valueOf(ConfigManager.getInstance().config.version);
        requestParams.sdkName = decode(11, 16, 1409);
        return requestParams;
    }

    public final String sign() {
        // Seconds, truncated: a server time of 12,345,678 ms gives "12345".
        String timestamp = String.valueOf(RequestSender.getServerTime() / 1000);
        String timeSign = Codec.digestHex(CipherUtil.encryptString(this.uid + timestamp, this.secret));
        // TreeMap iterates keys in sorted String order, so the signed order does not depend on
        // insertion order; putting one key twice keeps only the last value.
        Map<String, String> map = new TreeMap<>();
        map.put(decode(16, 19, 5824), this.appId);
        map.put(decode(19, 21, 882), timeSign);
        if (!TextUtils.isEmpty(this.token)) {
            map.put(decode(21, 23, 828), this.token);
        }
        // Channel 0 omits the sdk version, type and nonce from the signature.
        if (this.channel != 0) {
            map.put(decode(23, 25, 7192), String.valueOf(this.sdkVersion));
            map.put(decode(25, 29, 2389), this.type);
            String nonceValue = this.nonce;
            // A generated nonce mixes the server time with a random 0 to 9999 and is not stored
            // back, so each call without a preset nonce signs a fresh one; the fixed locale keeps
            // number formatting independent of the device default.
            if (TextUtils.isEmpty(nonceValue)) {
                long serverTime = RequestSender.getServerTime();
                nonceValue = String.format(Locale.SIMPLIFIED_CHINESE, decode(29, 35, 1466), serverTime, new SecureRandom().nextInt(10000));
            }
            map.put(decode(35, 38, 6567), nonceValue);
        }
        map.put(decode(38, 42, 6396), this.configVersion);
        map.put(decode(42, 44, 4936), decode(44, 51, 1457));
        map.put(decode(51, 55, 5267), this.configVersion);
        map.put(decode(55, 57, 4785), timestamp);
        map.put(decode(57, 60, 547), this.appVersion);
        map.put(decode(60, 70, 5145), this.sdkName);
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder digestInput = new StringBuilder();
        // Both builders get each key, separator and value in sorted order, but only the header
        // builder also gets a separator after each pair.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String pair = entry.getKey() + decode(70, 71, 4663) + entry.getValue();
            digestInput.append(pair);
            stringBuilder.append(pair);
            stringBuilder.append(decode(71, 72, 7484));
        }
        // The digest covers the joined pairs followed by the secret, so the secret shapes the
        // digest but never appears in the header.
        String digest = Codec.digestHex(digestInput.toString() + this.secret);
        stringBuilder.append(decode(72, 77, 824));
        stringBuilder.append(digest);
        String rawHeader = stringBuilder.toString();
        // The unencoded header is logged at debug level; only the URL-encoded form is returned.
        Log.d(decode(77, 87, 3294), rawHeader);
        return Codec.urlEncode(stringBuilder.toString());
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
