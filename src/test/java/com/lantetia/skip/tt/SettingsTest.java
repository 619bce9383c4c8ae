/*
 * Checks the settings screen. It reads the version text, confirms the privacy and terms entries
 * both open WebViewActivity2 with different http addresses, the about entry sends a view intent
 * with data, and the manager entry opens SubManagerActivity. It then confirms the web page loads
 * the address it was given and shows the page's title.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.hysjjwlkj.btsjsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowVersionAndOpenTheirPages() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("1.0", ((TextView) set.findViewById(R.id.tv_version)).getText().toString());

        set.findViewById(R.id.tv_private).performClick();
        // Each started intent is read right after its click, so the two intents can't be swapped.
        Intent privacy = shadowOf(set).getNextStartedActivity();
        set.findViewById(R.id.tv_xy).performClick();
        Intent terms = shadowOf(set).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), privacy.getComponent().getClassName());
        assertEquals(WebViewActivity2.class.getName(), terms.getComponent().getClassName());
        // The extra's key isn't named here, so the first key of the privacy intent's extras is
        // reused for both intents. The address must therefore be that first extra.
        String key = privacy.getExtras().keySet().iterator().next();
        assertTrue(privacy.getStringExtra(key).startsWith("http"));
        // The two entries must point to different addresses.
        assertNotEquals(privacy.getStringExtra(key), terms.getStringExtra(key));

        set.findViewById(R.id.tv_about).performClick();
        Intent about = shadowOf(set).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertTrue(about.getData() != null);

        set.findViewById(R.id.tv_manager).performClick();
        assertEquals(SubManagerActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        // The page opened shows the address it was given, and its title follows the page's.
        WebViewActivity2 web = Robolectric.buildActivity(WebViewActivity2.class, privacy).setup().get();
        WebView webView = web.findViewById(R.id.wv_webview);
        ShadowWebView shadowWeb = shadowOf(webView);
        assertEquals(privacy.getStringExtra(key), shadowWeb.getLastLoadedUrl());
        // Calling the chrome client directly replays the title report a loaded page would make.
        shadowWeb.getWebChromeClient().onReceivedTitle(webView, "Page");
        assertEquals("Page", ((TextView) web.findViewById(com.lxj.xpopup.R.id.title)).getText().toString());
    }
}
