/*
 * Runs the paid-membership flow. show opens a payment dialog whose confirm button starts a WeChat
 * login through LoginUtil. A login result of 1 unlocks the app locally. Any other result starts a
 * payment, and a successful payment writes a membership record to LeanCloud. thirdPartLogin looks
 * up the login uid in a LeanCloud class and reports 1 or 0 to its callback. It also caches the uid
 * and the matched record's objectId in static fields that updateUserVip later reads, so those
 * fields only hold useful values after thirdPartLogin has run. Every literal string is rebuilt at
 * runtime by the decode helpers from short tables.
 */
package com.lantetia.skip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.lantetia.skip.tt.MyApplication;
import com.lantetia.skip.util.ThreadPool;
import com.lantetia.skip.view.LoadingDialog;
import com.tencent.mmkv.MMKV;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class DialogUtil {

    /**
     * objectId of the first LeanCloud record matched in thirdPartLogin. It stays null when no
     * record matched, and updateUserVip sets it as the target id of its save.
     */
    private static String userObjid;
    /**
     * Login uid from the third-party login map. It is reassigned on every thirdPartLogin call,
     * even when the value is empty.
     */
    private static String uid;

    //加密的字符串数据，通过 decode 还原
    private static short[] ENCODED = {12114, 8389, -7190, -7214, -7230, -7214, -7211, -7187, -7214, -7221, -7178, -7212,
            -7201, -7202, -7209, -14256, -14250, -14272, -14249, -14214, -14260, -14271, -15651, -15679, -15679, -15673,
            -15680, -15663, -15734, -15713, -15713, -15655, -15651, -15713, -15661, -15656, -15663, -15676, -15729,
            -15661, -15656, -15663, -15676, -15633, -15676, -15671, -15680, -15663, -15731, -15673, -15680, -15663,
            -15722, -15675, -15655, -15650, -15731, -15743, -15744, -15737, -15738, -15740, -15743, -15741, -15743,
            -15736, -15740, -12033, -12048, -12038, -12052, -12047, -12041, -12038, -12112, -12041, -12048, -12054,
            -12037, -12048, -12054, -12112, -12033, -12035, -12054, -12041, -12047, -12048, -12112, -12088, -12073,
            -12069, -12087, -27315, 22005, -18804, -17116, -32348, 21224, -18330, -17129, -9604, -9604, 9505, 20954,
            -29851, -32348, 21224, -9353, -9365, -9370, -30433, -25088, 29340, -19766, -25827, 30705, -20964, 827,
            30656, 31843, -32564, -922, -922, -22635, -25798, -22369, 30677, -31204, -18366, -30923, -20851, 32170,
            -32507, 32084, 32108, 32124, 32108, 32107, 32083, 32108, 32117, 32072, 32106, 32097, 32096, 32105, 30110,
            30104, 30094, 30105, 30132, 30082, 30095, 30668, 30675, 30666, 30693, 17253, 17274, 17251, 17228, 17264,
            17276, 17277, 17255, 17270, 17277, 17255, 27758, 27756, 27767, 27773, 27771, 28826, 28811, 28809, 28801,
            28811, 28813, 28815, -3728, -3729, -3722, -3751, -3739, -3735, -3736, -3726, -3741, -3736, -3726, -14513,
            -14498, -14500, -14508, -14498, -14504, -14502, 23107, 23105, 23130, 23120, 23126, 2538, 2540, 2554, 2541,
            2496, 2550, 2555, -17247, -17255, -17271, -17255, -17250, -17242, -17255, -17280, -17219, -17249, -17260,
            -17259, -17252};

    /**
     * Dismisses any loading dialog first, then shows the payment dialog. model is passed to
     * PayDialog unchanged, and nothing else happens until the user confirms.
     */
    public static void show(final Activity activity, final int model) {
        LoadingDialog.getInstance(activity).dismiss();
        PayDialog dialog = new PayDialog(activity, model, new PayDialog.Confrim() {
            @Override
            public void confrim() {
                //确认后先进行微信登录
                LoginUtil.INSTANCE.login(activity, SHARE_MEDIA.WEIXIN, new Function1<Integer, Unit>() {
                    private static short[] ENCODED = {20732, 20724, 20724, 20735, 12049, -13315, 4845, 9046, -17601,
                            6201, 8543, 12983, 13898, 9072, 12571, 9732, 5342, 15856, 181, 12346, 25225, 2502, 13709,
                            13962, 6029, 15627, 11588, 1930, 11389, 25227, 25227, 25227, -8786, -16052, 12717, -15843,
                            1659, 6962, 8549, 13070, -15843};

                    @Override
                    public Unit invoke(Integer integer) {
                        // A login result of 1 unlocks the app without paying. Any other value
                        // shows a toast and starts a payment for the current MyApplication.price.
                        if (integer == 1){
                            MyApplication.good = true;
                            // Persists the unlocked flag in the default MMKV store so it survives
                            // restarts.
                            MMKV.defaultMMKV().encode(decode(0, 4, 20635), true);
                            ToastUtils.show(decode(4, 16, 17459));
                        } else {
                            ToastUtils.show(decode(16, 32, 25253));
                            // The order carries the price as produced by formatPrice, not the raw
                            // string held in MyApplication.price.
                            String price = formatPrice(MyApplication.price);
                            String orderInfo = decode(32, 41, 21581);
                            OrderBean bean = new OrderBean(orderInfo, price);
                            // prePay gets a success callback, which receives a Long, and a failure
                            // callback. Only success marks the user and uploads the record.
                            PayUtil.INSTANCE.prePay(activity, bean, new Function1<Long, Unit>() {
                                private static short[] ENCODED = {20735, 20727, 20727, 20732};

                                @Override
                                public Unit invoke(Long aLong) {
                                    MyApplication.good = true;
                                    MMKV.defaultMMKV().encode(decode(0, 4, 20632), true);
                                    // Writes the membership record to LeanCloud using the uid and
                                    // objectId cached by thirdPartLogin.
                                    updateUserVip(activity);
                                    return null;
                                }

                                private static String decode(int start, int end, int key) {
                                    char[] chars = new char[end - start];
                                    for (int index = 0; index < chars.length; index++) {
                                        chars[index] = (char) (ENCODED[start + index] ^ key);
                                    }
                                    return new String(chars);
                                }
                            }, new Function0<Unit>() {
                                private static short[] ENCODED = {8325, 7374, 11267, -16380, 11977, 1342, 13621,
                                        11386, 19400, 19400, 19400};

                                @Override
                                public Unit invoke() {
                                    // Payment failure only shows a toast and changes no state.
                                    ToastUtils.show(decode(0, 11, 19430));
                                    return null;
                                }

                                private static String decode(int start, int end, int key) {
                                    char[] chars = new char[end - start];
                                    for (int index = 0; index < chars.length; index++) {
                                        chars[index] = (char) (ENCODED[start + index] ^ key);
                                    }
                                    return new String(chars);
                                }
                            });
                        }

                        return null;
                    }

                    private static String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < chars.length; index++) {
                            chars[index] = (char) (ENCODED[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                }, new Function0<Unit>() {
                    private static short[] ENCODED = {13639, 7273, 6669, -12775};

                    @Override
                    public Unit invoke() {
                        // Login failure path: shows a toast and never reaches the payment step.
                        ToastUtils.show(decode(0, 4, 17212));
                        return null;
                    }

                    private static String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int index = 0; index < chars.length; index++) {
                            chars[index] = (char) (ENCODED[start + index] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Returns the price in hundredths as an integer string: the float is scaled by 100 and
     * rounded, so "9.9" gives 990. A parse failure, including a null price, returns a fixed
     * one-character fallback instead of throwing.
     */
    private static String formatPrice(String price) {
        //只精确到2位小数
        String s = "";
        String dot = decode(0, 1, 12156);
        try {
            // Math.round on a float returns an int, which is appended to the empty string to form
            // s.
            s += Math.round(Float.parseFloat(price) * 100);
        } catch (Exception e) {
            return decode(1, 2, 8436);
        }

        // If s contains the separator, only the part before it is kept.
        if (s.contains(dot)) {
            return s.substring(0, s.indexOf(dot));
        }
        return s;
    }

    /**
     * Static fields are initialised in declaration order, so these must stay below ENCODED.
     * Declared above it, they would call decode on a null array during class initialisation.
     */
    private static String KEY_COTENT = decode(181, 192, -3834);
    private static String KEY_PACKAGE = decode(192, 199, -14529);
    private static String KEY_PRICE = decode(199, 204, 23091);
    private static String KEY_USER_ID = decode(204, 211, 2463);
    private static String KEY_VIP_MODEL = decode(211, 224, -17168);


    /**
     * Saves a LeanCloud object whose objectId is userObjid, so the save is aimed at that record.
     * It carries uid, a fixed prefix followed by the current time in milliseconds, the current
     * price and this app's package name.
     */
    private static void updateUserVip(Activity activity) {
        LCObject object = new LCObject(decode(134, 147, 32005));
        object.setObjectId(userObjid);
        object.put(decode(147, 154, 30187), uid);
        object.put(decode(158, 169, 17171), decode(154, 158, 30650) + System.currentTimeMillis());
        object.put(decode(169, 174, 27678), MyApplication.price);
        object.put(decode(174, 181, 28906), activity.getPackageName());
        // The save runs asynchronously and its outcome is only logged, so callers are never told
        // whether it succeeded.
        object.saveInBackground().subscribe(new Observer<LCObject>() {
            private static short[] ENCODED = {-19105, -19174, -19193, -19174, -24045, -24058, -24048, -24062, -24053,
                    -24060, -24051, 7361, 7380, 7362, 7376, 7385, 7382, 7391, 6723, 6722, 6754, 6729, 6740, 6744};

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCObject lcObject) {
                Log.e(decode(11, 18, 7352), decode(18, 24, 6700));
            }

            @Override
            public void onError(Throwable e) {
                Log.e(decode(4, 11, -23958), decode(0, 4, -19142) + e);
            }

            @Override
            public void onComplete() {

            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < chars.length; index++) {
                    chars[index] = (char) (ENCODED[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * Reads the uid from the login result map. A missing or empty uid shows a dialog whose
     * positive button opens QQ instead of querying, and the consumer is not called on that path.
     */
    public static void thirdPartLogin(Activity activity, Map<String, String> map, final Function1<? super Integer, Unit> consumer) {
        uid = map.get(decode(108, 111, -9470));
        if (TextUtils.isEmpty(uid)){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(decode(111, 128, -969));
            builder.setNegativeButton(decode(128, 130, -10806), (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton(decode(130, 134, -514), (dialog, which) -> {
                dialog.dismiss();
                openQQ(activity);
            });
            builder.show();
            return;
        }


        // The query is started from the ThreadPool with no scheduler chosen for the Observer, so
        // callers should not assume the consumer runs on the main thread.
        ThreadPool.execute(() -> {
            LCQuery<LCObject> query = new LCQuery<>(decode(2, 15, -7237));
            query.whereEqualTo(decode(15, 22, -14299), uid);
            query.findInBackground().subscribe(new Observer<List<LCObject>>() {
                private static short[] ENCODED = {444, 419, 442, 405, 425, 421, 420, 446, 431, 420, 446};

                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onNext(List<LCObject> results) {
                    // Only the first matching record counts: its objectId is cached for
                    // updateUserVip, and the consumer gets 1 when its checked field is non-empty.
                    // No match, an empty field or a query error all give 0.
                    if (results != null && results.size() > 0) {
                        userObjid = results.get(0).getObjectId();
                        //第一条记录中该字段非空时回调1
                        final String fieldValue = results.get(0).getString(decode(0, 11, 458));
                        if (!TextUtils.isEmpty(fieldValue)) {
                            consumer.invoke(1);
                            return;
                        }
                    }
                    consumer.invoke(0);
                }

                @Override
                public void onError(Throwable throwable) {
                    consumer.invoke(0);
                }

                @Override
                public void onComplete() {
                }

                private static String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int index = 0; index < chars.length; index++) {
                        chars[index] = (char) (ENCODED[start + index] ^ key);
                    }
                    return new String(chars);
                }
            });
        });
    }

    /**
     * Opens a fixed URI with a fixed intent action. NEW_TASK is set because any Context may be
     * passed, and a failure such as no app handling the intent is caught and shown as a toast.
     */
    private static void openQQ(Context activity) {
        try {
            String qqStr = decode(22, 67, -15696);
            Intent intent = new Intent(decode(67, 93, -12130), Uri.parse(qqStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(activity, decode(93, 108, -9683));
        }
    }

    /**
     * Rebuilds a string from ENCODED[start, end) by XOR-ing each short with key and narrowing it
     * to char, so decode(0, 1, k) returns one character. Each inner class carries its own copy
     * over its own table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
