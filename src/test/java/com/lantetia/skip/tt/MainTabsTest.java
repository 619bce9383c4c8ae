/*
 * Checks the main screen's tab bar. The pager opens on index 1, each tab click moves it to its
 * page and shows that tab's icon, and back must be pressed twice before the activity finishes.
 */
package com.lantetia.skip.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.hysjjwlkj.btsjsapp.R;
import com.lantetia.skip.TestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @After
    public void closeMain() {
        // Runs after every test, pass or fail.
        TestData.close();
    }


    @Test
    public void tabsSwitchPagesAndBackTwiceExits() {
        TestData.events(RuntimeEnvironment.getApplication());
        MainActivity activity = TestData.main();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // Index 1 is the starting page, and its centre icon is visible.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_main).getVisibility());

        activity.findViewById(R.id.tv_tab1).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_left).getVisibility());
        // The selected tab's text is hidden while its icon shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_tab1).getVisibility());
        activity.findViewById(R.id.tv_tab3).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_right).getVisibility());

        // The first back press only shows a toast and leaves the activity running. The second
        // press, with no looper time passed in between, finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
