// Stand-in for the umeng share/login SDK (not served; a sign-in service): a plain local sign-in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * No sign-in service can be reached here. getPlatformInfo reports onStart, then onError for a
 * platform that setWeixin never configured, else onComplete with this device's local user (uid,
 * openid and name, the uid made once and kept in preferences).
 */
public class UMShareAPI {

    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (!PlatformConfig.configs.containsKey(platform)) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not configured"));
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("umeng_socialize_stub", Context.MODE_PRIVATE);
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("uid", uid).apply();
            }
            Map<String, String> data = new HashMap<>();
            data.put("uid", uid);
            data.put("openid", uid);
            data.put("name", "local user");
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }
}
