/*
 * Sets up app-wide state when the process starts. onCreate stores the instance, prepares
 * ToastUtils and MMKV, reads a stored boolean into good, and calls init only if a privacy
 * preference holds a non-empty string. init configures Umeng analytics, the WeChat sharing
 * settings and LeanCloud; because it is public and static, it can also run outside onCreate. The
 * static fields are shared across activities; RecordActivity, for example, uses CurrentEventKey as
 * its preference key.
 */
package com.lantetia.skip.tt;

import android.app.Application;
import android.content.Context;

import cn.leancloud.core.LeanCloud;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.ToastUtils;
import com.lantetia.skip.util.PreferencesUtils;
import com.tencent.mmkv.MMKV;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class MyApplication extends Application {

    /**
     * Read by decode in contiguous slices, 0–27, 27–60, 60–84, 84–103 and 103–107, each decoded
     * with its own key.
     */
    private static short[] stringData = {31525, 31610, 31601, 31584, 31586, 31594, 31584, 31590, 31588, 31567, 31584, 31596,
            31588, 31612, 31535, 31591, 31592, 31597, 31588, 31601, 31603, 31598, 31607, 31592, 31589, 31588, 31603,
            29422, 29376, 29397, 29423, 29392, 29402, 29422, 29417, 29414, 29384, 29380, 29413, 29386, 29390, 29387,
            29422, 29427, 29423, 29414, 29382, 29431, 29396, 29425, 29421, 29358, 29412, 29433, 29380, 29433, 29420,
            29387, 29424, 29433, 28755, 28687, 28744, 28744, 28795, 28678, 28747, 28784, 28774, 28796, 28755, 28761,
            28795, 28798, 28685, 28681, 28762, 28682, 28780, 28744, 28797, 28793, 28750, 28786, 29939, 29935, 29935,
            29931, 29928, 29857, 29876, 29876, 29946, 29931, 29938, 29877, 29867, 29866, 29942, 29941, 29877, 29944,
            29941, 28722, 28730, 28730, 28721};

    public static MyApplication application;

    public static MyApplication getInstance() {
        if (application == null) {
            application = new MyApplication();
        }
        return application;
    }

    /**
     * Starts empty; RecordActivity loads its stored records from preferences under this key.
     */
    public static String CurrentEventKey = "";
    public static String CurrentEventTitle = "";

    public static boolean good = false;

    public static String price = "4.88";

    /**
     * 应用配置及初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        //吐丝初始化
        ToastUtils.init(this);
        //MMKV 初始化
        MMKV.initialize(this);
        //从MMKV取得标识
        good = MMKV.defaultMMKV().decodeBool(decode(103, 107, 28757), false);
        //判断隐私协议
        String isPrivacy = PreferencesUtils.getString(this, PreferencesUtils.isPrivate, "");
        // With no stored privacy value, onCreate returns here and none of the services in init are
        // started.
        if (isPrivacy.isEmpty()) {
            return;
        } else {
            init(this);
        }
    }


    public static void init(Context context) {
        //各种三方库的初始化调动
        //友盟初始化
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        PlatformConfig.setWXFileProvider(decode(0, 27, 31489));
        // The WeChat id and key come from string resources, so init needs a Context that can
        // resolve them.
        PlatformConfig.setWeixin(context.getString(R.string.wx_app_id), context.getString(R.string.wx_app_key));


        //云端初始化
        LeanCloud.initialize(decode(27, 60, 29315), decode(60, 84, 28735), decode(84, 103, 29851));
    }

    /**
     * Same scheme as in MainActivity: each short from start up to end, exclusive, is XORed with
     * key and cast to char.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (stringData[start + i] ^ key);
        }
        return new String(chars);
    }
}
