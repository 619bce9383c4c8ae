/*
 * Runs an in-app payment. prePay checks the network, shows a blocking loading dialog and moves to
 * a worker thread, where order builds and signs a parameter map with WXPayUtil and posts it as XML
 * through WXPayRequest. When the reply passes its checks, order signs a PayReq and sends it
 * through the IWXAPI from WXAPIFactory. The worker reaches the UI only by messaging a main-looper
 * Handler that dismisses the dialog. prePay stores two listeners in object fields, and query later
 * invokes them before showing a confirm dialog that finishes the activity.
 */
package com.lantetia.skip

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.github.wxpay.sdk.WXPayRequest
import com.github.wxpay.sdk.WXPayUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.utils.DeviceConfig
import android.app.Activity
import android.content.Context
import kotlin.experimental.xor

object PayUtil {
    /**
     * The listeners are stored before the network check, so they are replaced even when the call
     * returns early without a request.
     */
    fun prePay(context: Context, orderBean: OrderBean, resultListener: ((Long)->Unit),queryListener: (() -> Unit)) {
        this.resultListener = resultListener
        this.queryListener = queryListener
        // With no network the user gets a toast, and no dialog, thread or trade number is created.
        if (!DeviceConfig.isNetworkAvailable(context)) {
            ToastUtils.show(decodePayString(433,444,17095))
            return
        }
        // Back presses and outside touches are disabled, so the dialog closes only through
        // mHandler.
        val loadingDialog: BasePopupView = XPopup.Builder(context).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading().setTitle(decodePayString(444,452,24024)).show()
        // Bound to the main looper, so its callback runs on the UI thread whichever thread sends
        // the message; it dismisses the dialog and returns true to mark the message handled.
        val mHandler = Handler(Looper.getMainLooper()){
            loadingDialog.dismiss()
            true
        }
        loadingDialog.show()
        // Network work runs off the main thread, and order blocks here until the HTTP reply
        // arrives.
        Thread {
            var ip = com.umeng.commonsdk.statistics.common.DeviceConfig.getIPAddress(context)
            // Null and two specific values count as unusable and are replaced by a fixed fallback
            // string.
            if (ip == null || ip == decodePayString(328,343,-8412)  || ip == decodePayString(343,347,-9251)) {
                ip = decodePayString(347,360,-13785)
            }
            // A fresh UUID string for each call, kept in the shared field and passed to order as
            // its trade number.
            out_trade_no = WXPayUtil.getUUIDStr()
            // The timestamp is whole seconds, so 1234567 ms becomes "1234". The lambda sends
            // message 0 to mHandler, which closes the loading dialog.
            order(context, orderBean,(System.currentTimeMillis() / 1000).toString(), out_trade_no, ip){
                mHandler.sendEmptyMessage(0)
            }
        }.start()
    }

    /**
     * Must run off the main thread because requestWithoutCert waits on the network. block runs
     * only after sendReq, on the path where the reply passed its checks.
     */
    private fun order(context: Context, orderBean: OrderBean,timestamp:String, out_trade_no: String, ip: String,block: () -> Unit) {
        val config = MyConfig()
        val api = WXAPIFactory.createWXAPI(context, config.getAppID(), false)
        // LinkedHashMap keeps insertion order. Every key name and both fixed values come from
        // payStrings slices.
        val data = LinkedHashMap<String, String>()
        data[decodePayString(54,59,-25091)] = config.getAppID()
        data[decodePayString(71,77,-28279)] = config.getMchID()
        data[decodePayString(95,104,-25844)] = WXPayUtil.generateNonceStr()  //随机字符串
        data[decodePayString(104,108,-24319)] = orderBean.desc
        data[decodePayString(108,120,-25106)] = out_trade_no
        data[decodePayString(120,129,-24017)] = orderBean.amount
        data[decodePayString(129,145,-24812)] = ip
        data[decodePayString(145,155,-25204)] = decodePayString(155,177,-26627)
        data[decodePayString(177,187,-25986)] = decodePayString(187,190,-25386)
        val sign = WXPayUtil.generateSignature(data, config.getKey())
        // The signature is computed before its own entry is added, so the sign value is not part
        // of what it signs.
        data[decodePayString(190,194,-27230)] = sign
        val xml = WXPayUtil.mapToXml(data)
        val wxpay = WXPayRequest(config)
        val nonceStr = WXPayUtil.getUUIDStr()
        // The first argument is a path slice, a fresh UUID goes as the request id, and false is
        // passed for autoReport.
        val result = wxpay.requestWithoutCert(decodePayString(194,211,-22672), nonceStr, xml, false)
        val resp = WXPayUtil.xmlToMap(result)
        // Both response fields must contain the same marker slice, 222 to 229. A missing field
        // becomes the text "null" through Kotlin's nullable toString instead of throwing, and a
        // null resp skips the whole block.
        if (resp != null && resp[decodePayString(211,222,-24250)].toString().contains(decodePayString(222,229,-28954)) && resp[decodePayString(229,240,-31995)].toString().contains(decodePayString(222,229,-28954))) {
            val req = PayReq()
            req.appId = config.getAppID()
            req.partnerId = config.getMchID()
            // prepayId and nonceStr come straight from the reply, and the nonce lookup reuses the
            // request's nonce key slice, 95 to 104.
            req.prepayId = resp[decodePayString(240,249,-30821)]
            req.nonceStr = resp[decodePayString(95,104,-25844)]
            req.packageValue = decodePayString(249,259,-28074)
            req.timeStamp = timestamp
            // Mirrors the fields set on req under its own key names. Its values must equal the req
            // fields, because the signature computed over this map is sent with req.
            val map = LinkedHashMap<String, String>()
            map[decodePayString(54,59,-25091)] = config.getAppID()
            map[decodePayString(259,268,-32396)] = config.getMchID()
            map[decodePayString(268,276,-23941)] = resp[decodePayString(240,249,-30821)].toString()
            map[decodePayString(276,283,-31560)] = decodePayString(249,259,-28074)
            map[decodePayString(283,291,-32129)] = resp[decodePayString(95,104,-25844)].toString()
            map[decodePayString(291,300,-25577)] = timestamp
            // Signed with the same config key as the order request.
            req.sign = WXPayUtil.generateSignature(map, config.getKey())
            api.sendReq(req)
            block()
        }
    }
    /**
     * Meant to run after prePay; if no listener was stored, the ?.let calls do nothing.
     * queryListener runs first, then resultListener receives the current serverTime.
     */
    fun query(activity: Activity) {
        queryListener?.let { it() }
        resultListener?.let { it(serverTime) } // 回传服务器时间
        ToastUtils.show(decodePayString(460,464,5708))
        // Sets XPopup's primary colour globally, so later popups use it too.
        XPopup.setPrimaryColor(Color.parseColor(decodePayString(464,471,5566)))
        // The cancel and confirm labels use the same slice, 534 to 538, and both callbacks finish
        // the activity, so any button closes the screen.
        XPopup.Builder(activity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
            .asConfirm(decodePayString(471,473,6585), decodePayString(473,534,7116),
                decodePayString(534,538,4522), decodePayString(534,538,4522), {
                    activity.finish()
                }, {
                    activity.finish()
                }, true)
            .show()
    }

    /**
     * Emits the lowest byte first and masks each to 0 to 255, so i = 0x04030201 yields 1, 2, 3 and
     * 4 in that order, joined by the one-character separator built from index 0 with key -5633.
     */
    private fun intToIp(i: Int): String =  "${i and 0xFF}" + decodePayString(0,1,-5633) + ((i shr 8) and 0xFF) + decodePayString(0,1,-5633) + ((i shr 16) and 0xFF) + decodePayString(0,1,-5633) + (i shr 24 and 0xFF)

    /**
     * Shared by prePay, which sets these, and query, which reads them. Because the object is a
     * singleton, a second prePay replaces the first caller's listeners.
     */
    private var resultListener: ((Long)->Unit)? = null
    private var queryListener: (() -> Unit)? = null
    /**
     * Starts at 0 and is read only by query.
     */
    private var serverTime = 0L
    /**
     * Written from the worker thread started in prePay.
     */
    private var out_trade_no = ""
    /**
     * Every message, key and value in this object is a start-to-end slice of this array XOR-ed
     * with the key given at the call site. Slices can be reused, as 95 to 104 is for both nonce
     * lookups.
     */
    private val payStrings = shortArrayOf(-5679,-31948,-31963,-31950,-31946,-31965,-31950,-32000,-31985,-31978,-31993,-31970,-31873,-31948,-31944,-31943,-31965,-31950,-31953,-31965,-31877,-31881,-31948,-31944,-31943,-31951,-31938,-31952,-31879,-31946,-31961,-31961,-31970,-31981,-31877,-31881,-31951,-31946,-31941,-31964,-31950,-31874,-31398,-31402,-31401,-31393,-31408,-31394,-31465,-31400,-31415,-31415,-31376,-31363,-25188,-25203,-25203,-25196,-25191,-23376,-23364,-23363,-23371,-23366,-23372,-23299,-23362,-23376,-23365,-23398,-23401,-28188,-28182,-28191,-28202,-28192,-28179,-25087,-25085,-25080,-25085,-25068,-25081,-25070,-25085,-25048,-25079,-25080,-25083,-25085,-25035,-25070,-25068,-25010,-25009,-25758,-25757,-25758,-25745,-25751,-25773,-25729,-25736,-25730,-24221,-24210,-24219,-24200,-25215,-25189,-25190,-25167,-25190,-25188,-25201,-25206,-25205,-25167,-25216,-25215,-23973,-24000,-23973,-23986,-23997,-23952,-23991,-23990,-23990,-24729,-24732,-24714,-24707,-24712,-24712,-24757,-24713,-24730,-24719,-24715,-24736,-24719,-24757,-24707,-24732,-25118,-25117,-25096,-25115,-25110,-25099,-25133,-25095,-25090,-25120,-26731,-26743,-26743,-26739,-26738,-26681,-26670,-26670,-26742,-26742,-26742,-26669,-26721,-26724,-26732,-26727,-26744,-26669,-26722,-26734,-26736,-26670,-26102,-26100,-26081,-26086,-26085,-26079,-26102,-26105,-26098,-26085,-25449,-25466,-25466,-27183,-27189,-27195,-27188,-22689,-22784,-22767,-22775,-22689,-22779,-22754,-22759,-22762,-22759,-22763,-22764,-22753,-22782,-22764,-22763,-22782,-24268,-24285,-24270,-24269,-24268,-24280,-24295,-24283,-24279,-24286,-24285,-29003,-29005,-29019,-29019,-29021,-29003,-29003,-31881,-31904,-31882,-31888,-31895,-31887,-31910,-31898,-31894,-31903,-31904,-30741,-30743,-30722,-30741,-30726,-30750,-30780,-30734,-30721,-28155,-28097,-28111,-28104,-28053,-28159,-28146,-28154,-28105,-28113,-32508,-32491,-32506,-32512,-32486,-32495,-32506,-32483,-32496,-24053,-24055,-24034,-24053,-24038,-24062,-24046,-24033,-31544,-31527,-31525,-31533,-31527,-31521,-31523,-32239,-32240,-32239,-32228,-32230,-32244,-32245,-32243,-25501,-25474,-25478,-25486,-25500,-25501,-25482,-25478,-25497,-13938,-13933,-15335,-15266,-15278,-15277,-15287,-15272,-15291,-15287,-12908,-12833,-12862,-12844,-12843,-12862,-12814,-12843,-12847,-12834,-11097,-11029,-11038,-11027,-11033,-11025,-11034,-11023,-8329,-8373,-8377,-8369,-8383,-8368,-8351,-8356,-8377,-8383,-8364,-8368,-8371,-8373,-8374,-9293,-9304,-9295,-9295,-13803,-13803,-13804,-13815,-13808,-13808,-13815,-13802,-13802,-13808,-13815,-13802,-13802,-9461,-9463,-9448,-9415,-9415,-9435,-9432,-9409,-9448,-9442,-9404,-9403,24862,24923,24921,24910,24915,24908,24915,24910,24899,20040,19981,19983,19992,19973,19994,19973,19992,19989,22439,22443,22442,22448,22433,22460,22448,31247,31250,31236,31237,31250,31266,31237,31233,31246,32362,32381,32363,32365,32372,32364,32340,32369,32363,32364,32381,32374,32381,32362,20488,20492,20508,20491,20480,20533,20496,20490,20493,20508,20503,20508,20491,15766,15387,3274,-11555,17131,-14032,14538,4830,4938,-14062,17126,14011,2800,-12245,-11596,630,4665,14583,4864,1616,1618,1605,1624,1607,1624,1605,1608,29539,22676,29788,17619,5533,5624,5624,5518,5518,5518,5518,31337,24707,7148,16506,21878,21792,-6976,31968,17752,28388,27976,32444,30882,18470,21521,16532,19684,31111,31990,31968,19708,-6976,21953,21718,20416,28841,18940,21853,24867,11214,22006,-29186,28846,31588,27976,32444,30882,21998,17149,-6976,-28613,31588,18438,32314,21959,-27471,-30207,-28083,27976,32444,30882,-6976,-29738,-27637,17752,28388,-32166,-31815,17962,21958,-28130,21959,-27471,29627,26191,-32263,24364)

    private fun decodePayString(start: Int, end: Int, num: Int): String {
        val stringBuilder = StringBuilder()
        // Produces end minus start characters. When end equals start the result is an empty
        // string, and a range past the array throws ArrayIndexOutOfBoundsException.
        for (i in 0 until (end - start)) stringBuilder.append((payStrings[i + start] xor num.toShort()).toChar())
        return stringBuilder.toString()
    }
}
