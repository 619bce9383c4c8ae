package com.efs.sdk.base.core.config.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.efs.sdk.EfsEnv;
import com.efs.sdk.base.observer.IConfigCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigTest {
    private final ConfigManager cm = ConfigManager.getInstance();

    @Before
    public void setUp() {
        EfsEnv.init();
    }

    private static String parserKey(int from, int to, int key) {
        return EfsEnv.hidden(ConfigJsonParser.class, "decodeString", from, to, key);
    }

    /** A notified newer version is fetched over https from the domain, applied and announced. */
    @Test
    public void notifiedVersionIsFetchedAppliedAndAnnounced() throws Exception {
        try (EfsEnv.Server server = new EfsEnv.Server(true)) {
            EfsEnv.pointAt(server.port());
            EfsEnv.awaitLock();
            int next = cm.config.version + 1;
            server.reply = EfsEnv.configJson(next, "k1", "v1", "k2", "v2");
            final Map<String, String> seen = new HashMap<>();
            cm.callbacks.put(new IConfigCallback() {
                @Override
                public void onChange(Map<String, String> params) {
                    seen.putAll(params);
                }
            }, new String[]{"k1", "missing"});
            cm.notifyVersion(next);
            EfsEnv.waitFor(() -> cm.config.version == next);
            assertEquals("GET", server.take().method);
            assertEquals("v2", cm.getConfigParams().get("k2"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Map.of("k1", "v1"), seen);
            assertTrue(cm.callbacks.isEmpty());
            ConfigStore store = new ConfigStore();
            store.initPrefs();
            EfsEnv.waitFor(() -> "v1".equals(store.prefs.getString("k1", null)));
        }
    }

    @Test
    public void onlyStrictlyNewerVersionsReplaceTheConfig() throws Exception {
        int v = cm.config.version + 1;
        cm.applyRemoteConfig(EfsEnv.configJson(v, "a", "1"));
        assertEquals(v, cm.config.version);
        cm.applyRemoteConfig(EfsEnv.configJson(v, "a", "2"));
        cm.applyRemoteConfig(EfsEnv.configJson(v - 1, "a", "3"));
        assertEquals("1", cm.getConfigParams().get("a"));
        cm.applyRemoteConfig("not json");
        assertEquals("1", cm.getConfigParams().get("a"));
        cm.getConfigParams().put("a", "changed");
        assertEquals("1", cm.getConfigParams().get("a"));
    }

    /** At a start without a cache file the stored config, with its numeric version and time, loads. */
    @Test
    public void storedConfigLoadsAtStart() throws Exception {
        int v = cm.config.version + 1;
        cm.applyRemoteConfig(EfsEnv.configJson(v, "s", "stored"));
        cm.config = ConfigSettings.createDefault();
        cm.handleMessage(Message.obtain(null, 0));
        assertEquals(v, cm.config.version);
        assertEquals("stored", cm.getConfigParams().get("s"));
    }

    @Test
    public void parserNeedsVersionAndLetsExtrasOverrideStandardParams() throws Exception {
        ConfigSettings settings = ConfigSettings.createDefault();
        assertFalse(ConfigJsonParser.parseConfig("{}", settings));
        assertEquals(-1, settings.version);
        JSONObject json = new JSONObject(EfsEnv.configJson(7, "k", "std", "n", "5"));
        JSONObject entry = new JSONObject().put(parserKey(19, 22, 7037), "k").put(parserKey(22, 25, 1124), "extra");
        JSONObject scoped = new JSONObject().put(parserKey(19, 22, 7037), "k").put(parserKey(22, 25, 1124), 9)
                .put(parserKey(25, 27, 6890), "app").put(parserKey(27, 30, 3837), "p");
        JSONObject group = new JSONObject().put(parserKey(90, 100, 1904), new JSONArray())
                .put(parserKey(100, 107, 5375), new JSONArray().put(entry).put(scoped));
        json.getJSONObject(parserKey(63, 69, 4139)).put(parserKey(79, 90, 9335), new JSONArray().put(group));
        assertTrue(ConfigJsonParser.parseConfig(json.toString(), settings));
        assertEquals(7, settings.version);
        assertEquals("extra", settings.extra.get("k"));
        String sep = parserKey(30, 31, 6764);
        assertEquals("9", settings.extra.get("k" + sep + "app" + sep + "p"));
    }

    @Test
    public void settingsKeepOldValuesForEmptyOrBadEntries() {
        ConfigSettings settings = ConfigSettings.createDefault();
        String intervalKey = EfsEnv.settingKey(58, 71, 6271);
        String addressKey = EfsEnv.settingKey(71, 79, 4328);
        String prefixKey = EfsEnv.settingKey(79, 93, 9241);
        String defaultAddress = settings.address;
        String https = settings.prefix;
        Map<String, String> map = new HashMap<>();
        map.put(intervalKey, "30");
        map.put(addressKey, "");
        map.put(prefixKey, "no");
        settings.update(map);
        assertEquals(30, settings.interval);
        assertEquals(defaultAddress, settings.address);
        assertEquals(https.length() - 1, settings.prefix.length());
        map.put(intervalKey, "x");
        map.put(addressKey, "h:1");
        settings.update(map);
        assertEquals(30, settings.interval);
        assertEquals("h:1", settings.address);
    }
}
