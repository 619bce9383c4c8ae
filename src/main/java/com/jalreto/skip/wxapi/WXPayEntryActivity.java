/*
 * Receives WeChat pay results for the app and reacts to them. onCreate builds an IWXAPI from the
 * app id string resource and passes the launching intent to it, and onNewIntent does the same for
 * intents that reach an instance already running. The API then calls back into onResp. The api
 * field is set only in onCreate and is used by onNewIntent, so onCreate must run first.
 */
package com.jalreto.skip.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lantetia.skip.PayUtil;
import com.lantetia.skip.ToastUtils;
import com.jalreto.skip.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Character data for decode. Each call reads the half-open range [from, to) with its own key.
     */
    private static short[] encoded = new short[] { (short)-13785, 
    (short)-13786, (short)-13800, (short)-13783, (short)-13775,
    (short)-13810, (short)-13791, (short)-13786, (short)-13791,
    (short)-13765, (short)-13792, (short)-13724, (short)-13720,
    (short)-13779, (short)-13766, (short)-13766, (short)-13813,
    (short)-13785, (short)-13780, (short)-13779, (short)-13720,
    (short)-13707, (short)-13720, (short)-10704, (short)-10689,
    (short)-10697, (short)-10746, (short)-10722, (short)-10718,
    (short)-10743, (short)-10733, (short)-10731, (short)-10722,
    (short)-10714, (short)-10748, (short)-10733, (short)-10738,
    (short)-10735, (short)-10738, (short)-10733, (short)-10722,
    (short)-20823, (short)-31394, (short)-27977, (short)18083,
    (short)-23661, (short)-30620, (short)-26178, (short)-26492,
    (short)-20152, (short)-25921, (short)-30315, (short)-30799,
    (short)-17937, (short)21707, (short)21700, (short)21708, (short)21757,
    (short)21733, (short)21721, (short)21746, (short)21736, (short)21742,
    (short)21733, (short)21725, (short)21759, (short)21736, (short)21749,
    (short)21738, (short)21749, (short)21736, (short)21733
    };

    /**
     * Returns a string of exactly to - from chars, so decode(54, 72, k) gives 18 chars. from must
     * not exceed to, and to must not exceed the array length, or the array access fails.
     */
    private static String decode(final int from, final int to, final int key) {
        final char[] value = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            // The short is widened and XORed with the int key, and the cast to char keeps only the
            // low 16 bits.
            value[i] = (char) (encoded[from + i] ^ key);
        }
        return new String(value);
    }

    private static String TAG = decode(54, 72, (short)21660);
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化微信api
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        // handleIntent parses the intent and reports the result through onReq or onResp on this
        // handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means a later getIntent returns it rather than the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response has its error code logged, before the type check below.
        Log.e(decode(23, 41, (short)-10649), decode(0, 23, (short)-13752) + resp.errCode);
        // Responses of other command types are ignored, and the activity stays open for them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.show(decode(49, 54, (short)-11161));
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Unlike the other branches, success does not call finish here, so the
                    // activity stays open after the query call.
                    PayUtil.INSTANCE.query(this);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.show(decode(45, 49, (short)-14660));
                    finish();
                    break;
                default:
                    ToastUtils.show(decode(41, 45, (short)-13434));
                    finish();
                    break;
            }
        }
    }
}
