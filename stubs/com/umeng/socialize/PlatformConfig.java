// Stand-in for the umeng share/login SDK (not served; a sign-in service): holds the platform settings.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores each platform's app id and key, and the FileProvider authority used for sharing files.
 */
public class PlatformConfig {

    static final Map<SHARE_MEDIA, String[]> configs = new HashMap<>();
    static String wxFileProvider;

    public static void setWeixin(String appId, String appSecret) {
        configs.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }
}
