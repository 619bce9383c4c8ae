/*
 * Helpers for sending a signed broadcast and for reading data without throwing for the usual
 * failures. There are null-tolerant Bundle readers, a parser that turns a type code and text into
 * a boxed value, and an HTTP GET that returns the body bytes. The broadcast sender checks its
 * parameters, builds an Intent and adds the SDK version, package name, content and long value as
 * extras. It also adds a signature that the first a overload computes from the same content,
 * version and package. Most failures are logged and reported through a false, null or default
 * return value.
 */
package com.tencent.mm.opensdk.channel.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.utils.Log;
import com.tencent.mm.opensdk.utils.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class a {

	/**
	 * Character data shared by every decode call in this class. Each call reads its own range with
	 * its own XOR key.
	 */
	private static short[] encoded = new short[] { (short)2897, 
    (short)2899, (short)2882, (short)2943, (short)2904, (short)2882,
    (short)2931, (short)2894, (short)2882, (short)2884, (short)2903,
    (short)2838, (short)2899, (short)2894, (short)2901, (short)2899,
    (short)2886, (short)2882, (short)2911, (short)2905, (short)2904,
    (short)2828, (short)8191, (short)8155, (short)8145, (short)8128,
    (short)8157, (short)8191, (short)8129, (short)8149, (short)8092,
    (short)8187, (short)8156, (short)8134, (short)8151, (short)8156,
    (short)8134, (short)8167, (short)8134, (short)8155, (short)8158,
    (short)863, (short)891, (short)881, (short)864, (short)893, (short)863,
    (short)865, (short)885, (short)828, (short)833, (short)854,
    (short)857, (short)828, (short)834, (short)894, (short)871,
    (short)885, (short)891, (short)892, (short)834, (short)864,
    (short)893, (short)868, (short)891, (short)886, (short)887,
    (short)864, (short)828, (short)832, (short)887, (short)865,
    (short)893, (short)894, (short)868, (short)887, (short)864,
    (short)1215, (short)1188, (short)1185, (short)1188, (short)1189,
    (short)1213, (short)1188, (short)1258, (short)1214, (short)1203,
    (short)1210, (short)1199, (short)5285, (short)5298, (short)5284,
    (short)5304, (short)5307, (short)5281, (short)5298, (short)5272,
    (short)5301, (short)5309, (short)5367, (short)5298, (short)5295,
    (short)5300, (short)5298, (short)5287, (short)5283, (short)5310,
    (short)5304, (short)5305, (short)5357, (short)3357, (short)3359,
    (short)3342, (short)3369, (short)3342, (short)3336, (short)3347,
    (short)3348, (short)3357, (short)3391, (short)3330, (short)3342,
    (short)3336, (short)3355, (short)3418, (short)3359, (short)3330,
    (short)3353, (short)3359, (short)3338, (short)3342, (short)3347,
    (short)3349, (short)3348, (short)3392, (short)4642, (short)4614,
    (short)4620, (short)4637, (short)4608, (short)4642, (short)4636,
    (short)4616, (short)4673, (short)4646, (short)4609, (short)4635,
    (short)4618, (short)4609, (short)4635, (short)4666, (short)4635,
    (short)4614, (short)4611, (short)6656, (short)6692, (short)6702,
    (short)6719, (short)6690, (short)6656, (short)6718, (short)6698,
    (short)6755, (short)6686, (short)6665, (short)6662, (short)6755,
    (short)6656, (short)6656, (short)6696, (short)6718, (short)6718,
    (short)6700, (short)6698, (short)6696, (short)3911, (short)3921,
    (short)3930, (short)3920, (short)3860, (short)3922, (short)3925,
    (short)3933, (short)3928, (short)3864, (short)3860, (short)3925,
    (short)3927, (short)3904, (short)3933, (short)3931, (short)3930,
    (short)3860, (short)3933, (short)3911, (short)3860, (short)3930,
    (short)3905, (short)3928, (short)3928, (short)1278, (short)1184,
    (short)1205, (short)1186, (short)1213, (short)1209, (short)1187,
    (short)1187, (short)1209, (short)1215, (short)1214, (short)1278,
    (short)1181, (short)1181, (short)1167, (short)1181, (short)1173,
    (short)1155, (short)1155, (short)1169, (short)1175, (short)1173,
    (short)3412, (short)3430, (short)3430, (short)3438, (short)3448,
    (short)3448, (short)3434, (short)3436, (short)3438, (short)3412,
    (short)3448, (short)3439, (short)3424, (short)3421, (short)3438,
    (short)3449, (short)3448, (short)3426, (short)3428, (short)3429,
    (short)4446, (short)4460, (short)4460, (short)4452, (short)4466,
    (short)4466, (short)4448, (short)4454, (short)4452, (short)4446,
    (short)4448, (short)4465, (short)4465, (short)4433, (short)4448,
    (short)4450, (short)4458, (short)4448, (short)4454, (short)4452,
    (short)545, (short)531, (short)531, (short)539, (short)525,
    (short)525, (short)543, (short)537, (short)539, (short)545,
    (short)541, (short)529, (short)528, (short)522, (short)539,
    (short)528, (short)522, (short)5948, (short)5902, (short)5902,
    (short)5894, (short)5904, (short)5904, (short)5890, (short)5892,
    (short)5894, (short)5948, (short)5904, (short)5910, (short)5907,
    (short)5907, (short)5900, (short)5905, (short)5911, (short)5948,
    (short)5888, (short)5900, (short)5901, (short)5911, (short)5894,
    (short)5901, (short)5911, (short)5948, (short)5911, (short)5914,
    (short)5907, (short)5894, (short)4521, (short)4507, (short)4507,
    (short)4499, (short)4485, (short)4485, (short)4503, (short)4497,
    (short)4499, (short)4521, (short)4501, (short)4510, (short)4499,
    (short)4501, (short)4509, (short)4485, (short)4483, (short)4507,
    (short)7338, (short)7356, (short)7351, (short)7357, (short)7417,
    (short)7348, (short)7348, (short)7417, (short)7348, (short)7356,
    (short)7338, (short)7338, (short)7352, (short)7358, (short)7356,
    (short)7413, (short)7417, (short)7344, (short)7351, (short)7341,
    (short)7356, (short)7351, (short)7341, (short)7396, (short)750,
    (short)738, (short)690, (short)679, (short)688, (short)687,
    (short)767, (short)28, (short)10, (short)1, (short)11, (short)79,
    (short)9, (short)14, (short)6, (short)3, (short)67, (short)79,
    (short)6, (short)1, (short)25, (short)14, (short)3, (short)6,
    (short)11, (short)79, (short)14, (short)29, (short)8, (short)26,
    (short)2, (short)10, (short)1, (short)27, (short)4222, (short)4194,
    (short)4194, (short)4198, (short)4177, (short)4211, (short)4194,
    (short)4150, (short)4211, (short)4206, (short)4140, (short)6680,
    (short)6716, (short)6710, (short)6695, (short)6714, (short)6680,
    (short)6694, (short)6706, (short)6779, (short)6662, (short)6673,
    (short)6686, (short)6779, (short)6683, (short)6704, (short)6689,
    (short)6656, (short)6689, (short)6716, (short)6713, (short)1670,
    (short)1689, (short)1676, (short)1671, (short)1737, (short)1674,
    (short)1670, (short)1671, (short)1671, (short)1676, (short)1674,
    (short)1693, (short)1664, (short)1670, (short)1671, (short)1737,
    (short)1679, (short)1672, (short)1664, (short)1669, (short)1676,
    (short)1677, (short)1735, (short)9652, (short)9654, (short)9639,
    (short)7418, (short)7398, (short)7398, (short)7394, (short)7367,
    (short)7360, (short)7390, (short)7377, (short)7421, (short)7420,
    (short)7420, (short)7415, (short)7409, (short)7398, (short)7419,
    (short)7421, (short)7420, (short)7381, (short)7415, (short)7398,
    (short)7346, (short)7329, (short)7330, (short)7330, (short)9268,
    (short)9256, (short)9256, (short)9260, (short)9243, (short)9273,
    (short)9256, (short)9340, (short)9273, (short)9266, (short)9272,
    (short)6424, (short)6404, (short)6404, (short)6400, (short)6455,
    (short)6421, (short)6404, (short)6492, (short)6480, (short)6405,
    (short)6402, (short)6428, (short)6480, (short)6425, (short)6403,
    (short)6480, (short)6430, (short)6405, (short)6428, (short)6428,
    (short)500, (short)468, (short)506, (short)458, (short)497,
    (short)474, (short)490, (short)461, (short)491, (short)9011,
    (short)9018, (short)9035
    };

	/**
	 * Works the same as the other decode helpers: the result has to - from chars, each being the
	 * stored short XORed with the key and cut to 16 bits.
	 */
	private static String decode(final int from, final int to, final int key) {
        final char[] value = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            value[i] = (char) (encoded[from + i] ^ key);
        }
        return new String(value);
    }

	/** 
	* 为广播生成签名（摘要的十六进制字符串）
	*/
	public static byte[] a(String content, int sdkVersion, String packageName) {
		// A null content is skipped, so the text then starts with the version. For example,
		// content "ab", version 12 and package "p" give "ab12p" followed by the fixed suffix.
		StringBuffer sb = new StringBuffer();
		if (content != null) {
			sb.append(content);
		}
		sb.append(sdkVersion);
		sb.append(packageName).append(decode(497, 506, (short)409));
		// Keeps the eight chars at indices 1 to 8, dropping the first. The suffix adds nine chars
		// and the version at least one, so the text has at least ten chars and this range is in
		// bounds. A null package is appended as the text "null".
		String signedPart = sb.toString().substring(1, 9);
		
		String sigHash = null;
		try {
			// getInstance throws for an algorithm name it does not know. The catch below then
			// leaves sigHash null.
			MessageDigest digest = MessageDigest.getInstance(decode(506, 509, (short)9086));
			// getBytes with no argument encodes with the platform default charset.
			digest.update(signedPart.getBytes());
			byte[] digestBytes = digest.digest();
			
			final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
			int digestLength = digestBytes.length;
			// Each digest byte becomes two hex chars, so a 16-byte digest gives a 32-char string.
			char value[] = new char[digestLength * 2];
			int idx = 0;
			for (int i = 0; i < digestLength; i++) {
				byte b = digestBytes[i];
				// The byte is sign-extended to int before the shift, so the mask is needed. For
				// 0xA7 (-89), the int is 0xFFFFFFA7, the shift gives 0x0FFFFFFA and the mask gives
				// 0xA, which is 'a'. The low nibble is 7, so the pair is "a7".
				value[idx++] = HEX_DIGITS[b >>> 4 & 0xf];
				value[idx++] = HEX_DIGITS[b & 0xf];
			}
			
			sigHash = new String(value);
		} catch (Exception e) {
			// ignore
		}
		
		// Returns the bytes of the hex text, not the raw digest.
		return sigHash.getBytes();
	}
	
	/** 
	* 从bundle中获取int值，默认返回defValue
	* 会捕捉异常，保证不抛出异常
	*/
	public static int a(Bundle bundle, String key, int defValue) {
		// A null bundle returns the default without logging anything.
		if (bundle == null) {
			return defValue;
		}
		try {
			// getInt returns defValue when the key is missing or holds a value of another type.
			return bundle.getInt(key, defValue);
		} catch (Exception e) {
			Log.e(decode(22, 41, (short)8114), decode(0, 22, (short)2870) + e.getMessage());
		}
		return defValue;
	}
	
	/** 
	* 根据type动态解析value，封装成Object返回
	* @param type 
	* type取值范围：1~6
	* @param value
	* @return 返回类型根据type而变化，如果转换失败返回null
	*/
	public static Object a(int type, String value) {
		// The tag is decoded again on every call.
		String TAG = decode(41, 77, (short)786);
		try {
			switch (type) {
				// Type 3 returns the text unchanged, null included. Other codes parse it: type 1
				// with "42" gives Integer 42, while "4x" throws NumberFormatException, which the
				// catch logs before returning null.
				case 3: return value;
				case 1: return Integer.valueOf(value);
				case 2: return Long.valueOf(value);
				// Boolean.valueOf does not throw. Any text other than "true", ignoring case, gives
				// false.
				case 4: return Boolean.valueOf(value);
				case 5: return Float.valueOf(value);
				case 6: return Double.valueOf(value);
				// Any code outside 1 to 6 is logged and gives null without parsing.
				default: Log.e(TAG, decode(77, 89, (short)1226)); return null;
			}
		} catch (Exception e) {
			Log.e(TAG, decode(89, 110, (short)5335) + e.getMessage());
		}
		
		return null;
	}
	
	/** 
	* 从bundle中获取String值，默认返回null
	* 会捕捉异常，保证不抛出异常
	*/
	public static String a(Bundle bundle, String key) {
		// A null bundle gives null without logging.
		if (bundle == null) {
			return null;
		}
		try {
			// getString returns null when the key is absent.
			return bundle.getString(key);
		} catch (Exception e) {
			Log.e(decode(135, 154, (short)4719), decode(110, 135, (short)3450) + e.getMessage());
		}
		return null;
	}
	
	/** 
	* 发送广播的结构体
	*/
	public static class a_2 {
		/**
		 * 广播名，不能为null
		 */
		public String b;
		/**
		 * 自定义权限前缀；不需要时可以不填
		 */
		public String a;
		/**
		 * 消息内容，参与签名计算
		 */
		public String c;
		/**
		 * 随广播发送的long值
		 */
		public long d;
		/**
		 * 附加到广播Intent的参数
		 */
		public Bundle e;
	}
	/** 
	* 发送广播
	* 
	* @return 调用广播发送操作后返回true，如果参数错误返回false
	*/
	// params is the SDK's a$a (same fields as a_2), the type its callers hand in
	public static boolean a(Context context, a$a params) {
		String TAG = decode(154, 175, (short)6733);
		// A null context or params is rejected before the action is read.
		if (context == null || params == null) {
			Log.e(TAG, decode(358, 385, (short)111));
			return false;
		} else if (b.b(params.b)) {
			Log.e(TAG, decode(175, 200, (short)3892));
			return false;
		}
		
		String permission = null;
		// The permission stays null unless b.b rejects params.a. With a null permission,
		// sendBroadcast sets no receiver permission.
		if (!b.b(params.a)) {
			permission = params.a + decode(200, 222, (short)1232);
		}
		
		Intent intent = new Intent(params.b);
		// The caller's bundle is added first, so the fixed extras put below replace any entries
		// with the same keys.
		Bundle extras = params.e;
		if (extras != null) {
			intent.putExtras(extras);
		}
		
		String packageName = context.getPackageName();
		intent.putExtra(decode(222, 242, (short)3339), Build.SDK_INT);
		intent.putExtra(decode(242, 262, (short)4353), packageName);
		intent.putExtra(decode(262, 279, (short)638), params.c);
		intent.putExtra(decode(279, 309, (short)5987), params.d);

		/** 为广播加上签名 */
		byte[] sig = a(params.c, Build.SDK_INT, packageName);
		intent.putExtra(decode(309, 327, (short)4598), sig);
		// sendBroadcast is asynchronous, so true means the broadcast was sent, not that anyone
		// received it.
		context.sendBroadcast(intent, permission);
		Log.d(TAG, decode(327, 351, (short)7385) + intent + decode(351, 358, (short)706) + permission);

		return true;
	}
	
	/** 
	* 发送http get 请求
	* @return 返回响应内容，失败返回null
	*/
	public static byte[] a(String url, int timeoutMillSec){
		String TAG = decode(396, 416, (short)6741);
		String errMsgPrefix = decode(385, 396, (short)4118);
		
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = null;
		
		// A null or empty URL is rejected before any connection is opened.
		if (url == null || url.length() == 0) {
			Log.e(TAG, decode(477, 497, (short)6512));
			return null;
		}
		
		try {
			URL urlObject = new URL(url);
			conn = (HttpURLConnection) urlObject.openConnection();

			if (conn == null) {
				Log.e(TAG, decode(416, 439, (short)1769));
				return null;
			}
			conn.setRequestMethod(decode(439, 442, (short)9715));
			// The same limit applies to both connect and read. With HttpURLConnection, 0 means
			// wait without limit.
			conn.setConnectTimeout(timeoutMillSec);
			conn.setReadTimeout(timeoutMillSec);

			final int response = conn.getResponseCode();
			// Any status from 300 up, redirect and error codes alike, returns null without reading
			// the body.
			if (response >= 300) {
				Log.e(TAG, decode(442, 466, (short)7314));
				return null;
			}
			
			inputStream = conn.getInputStream();
			baos = new ByteArrayOutputStream();

			// The body is copied in chunks of up to 1024 bytes until read returns -1. A 2500-byte
			// body takes at least three reads, for example 1024, 1024 and 452.
			byte[] buf = new byte[1024];
			while (true) {
				int len = inputStream.read(buf);
				if (len == -1) {
					break;
				}
				baos.write(buf, 0, len);
			}
			// The buffer variable is reused to hold the whole body.
			buf = baos.toByteArray();
			Log.d(TAG, decode(466, 477, (short)9308));
			
			return buf;
		} catch (MalformedURLException e) {
			// The three catches log the same prefix with the exception message and then fall
			// through to the final null return.
			Log.e(TAG, errMsgPrefix + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, errMsgPrefix + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, errMsgPrefix + e.getMessage());
		} finally {
			// The finally block also runs after the returns inside try, success included. Each
			// close has its own try, so a failure in one does not skip the others.
			try {
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Throwable e) {
			}
			
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Throwable e) {
			}
			
			try {
				// Closing a ByteArrayOutputStream has no effect, so the array already returned
				// stays valid.
				if (baos != null) {
					baos.close();
				}
			} catch (Throwable e) {
			}
		}
		
		// Reached only after one of the catches has logged an exception.
		return null;
	}
}
