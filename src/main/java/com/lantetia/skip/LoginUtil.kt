/*
 * Starts a third-party sign-in through UMShareAPI.getPlatformInfo and sends the outcome to one of
 * two callbacks. A completed result sets the shared snsType, shows a toast and passes the info map
 * with the code callback to DialogUtil.thirdPartLogin, while an error or cancel runs consumer2.
 * All literal text is rebuilt at run time from short arrays, each entry XOR-ed with a key.
 */
package com.lantetia.skip

import android.app.Activity
import com.google.gson.Gson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlin.experimental.xor

object LoginUtil {

    private val loginStrings = shortArrayOf(11139,11153,11165,11148,11165,11162,-6295,-6299,-6300,-6274,-6289,-6286,-6274,-3918,-3927,-3936,-3917,-3932,-3956,-3932,-3931,-3928,-3936,-6876,-6872,-6871,-6860,-6862,-6870,-6878,-6859,-2529,-2541,-2542,-2545,-2551,-2543,-2535,-2546,-2482)
    private val gson = Gson()
    /**
     * Set when the object is first used, so loginStrings must stay declared above it: properties
     * initialize in textual order, and a later array would still be null here. login overwrites it
     * on each completed sign-in.
     */
    var snsType = decodeLoginString(0,6,11252)
    fun login(context: Activity,shareMedia: SHARE_MEDIA, consumer: (code:Int) -> Unit,consumer2: () -> Unit){
        UMShareAPI.get(context).getPlatformInfo(context, shareMedia, object : UMAuthListener{
            override fun onStart(p0: SHARE_MEDIA?) {
            }

            override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                // A null info map ends the callback quietly, so neither consumer nor consumer2
                // runs.
                p2?:return
                when(shareMedia){
                    // QQ takes listenerStrings entries 0 and 1, and every other platform takes
                    // entries 2 through 7.
                    SHARE_MEDIA.QQ -> snsType = decodeListenerString(0,2,21193)
                    else -> snsType = decodeListenerString(2,8,23275)
                }
                ToastUtils.show(decodeListenerString(8,16,17900))
                DialogUtil.thirdPartLogin(context,p2,consumer)
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                consumer2()
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                consumer2()
            }

        })
    }

    private fun decodeLoginString(start: Int, end: Int, num: Int): String {
        val stringBuilder = StringBuilder()
        // Reads end minus start entries from start on, each XOR-ed with the key cut to 16 bits;
        // for example (0,6,11252) turns indexes 0 to 5 into six characters.
        for (i in 0 until (end - start)) stringBuilder.append((loginStrings[i + start] xor num.toShort()).toChar())
        return stringBuilder.toString()
    }

    private fun decodeListenerString(start: Int, end: Int, num: Int): String {
        val stringBuilder = StringBuilder()
        for (i in 0 until (end - start)) stringBuilder.append((listenerStrings[i + start] xor num.toShort()).toChar())
        return stringBuilder.toString()
    }
    private val listenerStrings = shortArrayOf(21176,21176,23196,23182,23170,23187,23170,23173,11919,4804,13207,6841,3009,17858,17858,17858)

}
