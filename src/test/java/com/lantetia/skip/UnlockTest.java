/*
 * Robolectric tests of the paid unlock. The third start on the counter page offers the pay dialog,
 * and an order that gets no paid answer leaves the app locked. A pay response with a cancel or
 * error code closes the pay entry screen without unlocking. The price string becomes a whole
 * number of cents. Paid state is checked in two places: MyApplication.good and any true value in
 * the "mmkv.default" preferences. Cleanup after each test is left to TestData.close.
 */
package com.lantetia.skip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import android.view.View;

import com.hysjjwlkj.btsjsapp.R;
import com.jalreto.skip.wxapi.WXPayEntryActivity;
import com.lantetia.skip.fragment.CountDownFragment;
import com.lantetia.skip.fragment.HomeFragmentTest;
import com.lantetia.skip.tt.MainActivity;
import com.lantetia.skip.tt.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    @After
    public void closeMain() {
        TestData.close();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads every entry of the "mmkv.default" preference file and reports whether any value equals
     * Boolean true. An empty or never-written file gives false.
     */
    private boolean paidFlagStored() {
        return app.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE).getAll().containsValue(true);
    }

    @Test
    public void trialLimitOffersUnlockAndTheOrderEndsUnpaid() throws Exception {
        TestData.events(app);
        MyApplication.init(app);
        MainActivity activity = TestData.main();
        View counter = HomeFragmentTest.page(activity, CountDownFragment.class);
        // The counter is started three times and cancelled after the first two only. The third
        // start is the one that must be refused, so the latest dialog is the pay offer.
        for (int i = 0; i < 3; i++) {
            counter.findViewById(R.id.tv_start).performClick();
            if (i < 2) counter.findViewById(R.id.iv_cancel).performClick();
        }
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof PayDialog);
        offer.findViewById(R.id.tv_pay_ok).performClick();
        assertFalse(offer.isShowing());

        // Sign-in, the user lookup and the order run to the order's loading popup; nothing answers paid.
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            // Polls at most 300 times at 100 ms, about 30 seconds of real time. Each pass runs
            // what background work has posted to the main looper, until a ProgressDialog is the
            // latest dialog.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Half a second more lets any late result reach the main looper before the paid state is
        // checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MyApplication.good);
        assertFalse(paidFlagStored());
    }

    @Test
    public void cancelledOrFailedPaymentClosesWithoutUnlocking() {
        // good is a static field, so a value left by another test in the same run is cleared
        // first.
        MyApplication.good = false;
        for (int code : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            // A fresh entry screen per code; each must finish itself on a non-success response.
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = code;
            entry.onResp(resp);
            assertTrue(entry.isFinishing());
        }
        assertFalse(MyApplication.good);
        assertFalse(paidFlagStored());
    }

    @Test
    public void orderAmountIsThePriceInCents() throws Exception {
        // formatPrice is private, so it is reached by reflection. It is invoked with a null
        // receiver, so it must be static.
        Method format = DialogUtil.class.getDeclaredMethod("formatPrice", String.class);
        format.setAccessible(true);
        assertEquals("488", format.invoke(null, "4.88"));
        // "0.1" gives "10", so one decimal place is read as tenths of the unit, not as cents.
        assertEquals("10", format.invoke(null, "0.1"));
        assertEquals("1999", format.invoke(null, "19.99"));
        // Non-numeric input must not throw; the test only asks for some string of digits.
        String fallback = (String) format.invoke(null, "free");
        assertTrue(fallback.matches("\\d+"));
    }
}
