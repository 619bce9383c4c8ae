/*
 * Polls a remote endpoint on a background thread until the AsyncTask is cancelled or a final
 * status arrives, then hands the outcome to an OAuthListener. Each pass of doInBackground builds a
 * URL from the ticket-derived base plus the last OK status. It fetches bytes, reads an integer
 * status from the JSON reply into a holder of nested class a, and maps that status to an
 * OAuthErrCode. A non-OK result ends polling, and some OK statuses notify the listener and keep
 * polling. onPostExecute passes the final holder's code and string to onAuthFinish.
 */
package com.tencent.mm.opensdk.diffdev.a;

import android.os.AsyncTask;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.utils.Log;

import org.json.JSONObject;

/**
 * The raw AsyncTask makes parameters and result plain Objects; every return path of doInBackground
 * yields an instance of nested class a.
 */
class c extends AsyncTask
{
  private String ticket;
  private String baseUrl;
  private OAuthListener listener;
  /**
   * Zero until the first OK response, then the status of the most recent OK response; only
   * doInBackground writes it.
   */
  private int lastStatus;
  
  public c(String ticket, OAuthListener listener) {
    this.ticket = ticket;
    this.listener = listener;
    // Computed once, so every poll shares this base and only the appended status suffix varies
    // between requests.
    baseUrl = String.format($(0, 66, 6752), new Object[] { ticket });
  }
  
  @Override
  protected Object doInBackground(Object[] params) {
    Thread.currentThread().setName($(66, 84, -18692));
    String TAG = $(84, 108, -20596);
    a noTicket;
    // A null or empty ticket ends the task before any request, with NormalErr and b left null.
    if ((ticket == null) || (ticket.length() == 0)) {
      Log.e(TAG, $(524, 546, -20454));
      noTicket = new a();
      noTicket.a = OAuthErrCode.WechatAuth_Err_NormalErr;
      return noTicket;
    }
    Log.i(TAG, $(108, 129, -25571) + isCancelled());
    

    // Cancellation is noticed only between passes, so a cancel issued during a fetch takes effect
    // after that fetch returns.
    while (!isCancelled()) {
      String fullUrl = baseUrl;
      // the last reported status is sent along with every follow-up request
      if (lastStatus != 0) fullUrl = fullUrl + $(129, 135, -24647) + lastStatus;
      


      long startTimeMillis = System.currentTimeMillis();
      byte[] resp = com.tencent.mm.opensdk.channel.a.a.a(fullUrl, 60000);
      long endTimeMillis = System.currentTimeMillis();
      a ret = new a();
      String requestTag = $(135, 161, -18616);
      Log.d(requestTag, $(161, 185, -22013));
      // A null or empty reply becomes NetworkErr with c still 0; the non-OK branch below then
      // returns it and polling stops.
      if ((resp == null) || (resp.length == 0)) {
        Log.e(requestTag, $(296, 319, -21691));
        ret.a = OAuthErrCode.WechatAuth_Err_NetworkErr;
      } else {
        String result = null;
        try {
          // If decoding throws, result stays null, so JSON parsing is skipped and the NormalErr
          // set in the catch is kept.
          result = new String(resp, $(185, 190, -22770));
        } catch (Exception exc) {
          Log.e(requestTag, String.format($(258, 296, -24177), new Object[] { exc.getMessage() }));
          ret.a = OAuthErrCode.WechatAuth_Err_NormalErr;
        }
        if (result != null) {
          try {
            JSONObject json = new JSONObject(result);
            // If the status field is missing, getInt throws and the catch below sets NormalErr
            // while c stays 0.
            ret.c = json.getInt($(190, 200, -16840));
            Log.d(requestTag, String.format($(200, 227, -21080), new Object[] { Integer.valueOf(ret.c) }));
            // Only 404, 405 and 408 count as OK; 402 maps to Timeout, 403 to Cancel, and any other
            // value, 500 included, to NormalErr. For example, a reply with status 408 becomes OK,
            // so lastStatus becomes 408 and the next URL carries it.
            switch (ret.c) {
            case 402: 
              ret.a = OAuthErrCode.WechatAuth_Err_Timeout;
              break;
            case 403: 
              ret.a = OAuthErrCode.WechatAuth_Err_Cancel;
              break;
            case 404: 
              ret.a = OAuthErrCode.WechatAuth_Err_OK;
              break;
            case 405: 
              ret.a = OAuthErrCode.WechatAuth_Err_OK;
              // A 405 reply without this string field throws; c is already 405, but the catch
              // downgrades the code to NormalErr.
              ret.b = json.getString($(227, 234, -26355));
              break;
            case 408: 
              ret.a = OAuthErrCode.WechatAuth_Err_OK;
              break;
            case 500: 
            default: 
              ret.a = OAuthErrCode.WechatAuth_Err_NormalErr;
            }
            
          }
          catch (Exception e) {
            Log.e(requestTag, String.format($(234, 258, -21720), new Object[] { e.getMessage() }));
            ret.a = OAuthErrCode.WechatAuth_Err_NormalErr;
          }
        }
      }
      // The elapsed time covers only the fetch, measured between the two timestamps taken around
      // it.
      Log.d(TAG, String.format($(319, 395, -21326), new Object[] { fullUrl, ret.a.toString(), Integer.valueOf(ret.c), Long.valueOf(endTimeMillis - startTimeMillis) }));
      
      if (ret.a == OAuthErrCode.WechatAuth_Err_OK) {
        // Saved so that the next request carries this status. Because lastStatus starts at 0, the
        // first request goes without it.
        lastStatus = ret.c;
        // An OK status equal to d.d.a() notifies the listener and keeps polling. One equal to
        // d.f.a() just keeps polling, and one equal to d.e.a() ends the loop. Any other OK status
        // also loops again.
        if (ret.c == d.d.a()) {
          // Runs on the background thread, once for every pass whose status matches, not just the
          // first.
          listener.onQrcodeScanned();

        }
        else if (ret.c != d.f.a())
        {
          if (ret.c == d.e.a())
          {
            // The task finishes with OK only when b is non-empty; an empty or absent b is turned
            // into NormalErr below.
            if ((ret.b != null) && (ret.b.length() != 0)) {
              return ret;
            }
            Log.e(TAG, $(395, 438, -23978));
            ret.a = OAuthErrCode.WechatAuth_Err_NormalErr;
            return ret;
          }
        }
      } else {
        Log.e(TAG, String.format($(438, 485, -24566), new Object[] { ret.a.toString(), Integer.valueOf(ret.c) }));
        // Any non-OK code, Timeout and Cancel included, ends polling immediately and carries c as
        // parsed, or 0.
        return ret;
      }
    }
    

    Log.i(TAG, $(485, 524, -19858));
    // Reached only when the loop exits because isCancelled() became true; b stays null.
    a stopped = new a();
    stopped.a = OAuthErrCode.WechatAuth_Err_Auth_Stopped;
    return stopped;
  }
  
  @Override
  protected void onPostExecute(Object resultObject) {
    // The cast holds because every path of doInBackground returns an instance of a.
    a result = (a)resultObject;
    listener.onAuthFinish(result.a, result.b);
  }
  
  /**
   * Each string the class uses is a start-to-end slice of this table with its own key. The slices
   * in use run back to back from 0 up to 546.
   */
  private static short[] $ = {6664, 6676, 6676, 6672, 6675, 6746, 6735, 6735, 6668, 6671, 6670, 6663, 6734, 6671,
          6672, 6661, 6670, 6734, 6679, 6661, 6665, 6680, 6665, 6670, 6734, 6673, 6673, 6734, 6659, 6671, 6669, 6735,
          6659, 6671, 6670, 6670, 6661, 6659, 6676, 6735, 6668, 6735, 6673, 6674, 6659, 6671, 6670, 6670, 6661, 6659,
          6676, 6751, 6662, 6749, 6666, 6675, 6671, 6670, 6726, 6677, 6677, 6665, 6660, 6749, 6725, 6675, -18765,
          -18804, -18791, -18798, -18769, -18792, -18793, -18766, -18797, -18797, -18804, -18795, -18798, -18789,
          -18776, -18787, -18801, -18793, -20543, -20507, -20497, -20482, -20509, -20543, -20481, -20501, -20574,
          -20513, -20536, -20537, -20574, -20542, -20509, -20509, -20484, -20507, -20510, -20501, -20520, -20499,
          -20481, -20505, -25479, -25486, -25516, -25485, -25505, -25476, -25474, -25482, -25478, -25489, -25486,
          -25496, -25485, -25479, -25539, -25490, -25495, -25476, -25489, -25495, -25539, -24673, -24619, -24616,
          -24630, -24627, -24700, -18683, -18655, -18645, -18630, -18649, -18683, -18629, -18641, -18586, -18661,
          -18676, -18685, -18586, -18682, -18649, -18649, -18632, -18655, -18650, -18641, -18662, -18643, -18629,
          -18627, -18652, -18628, -21904, -21897, -21918, -21903, -21981, -21901, -21918, -21903, -21904, -21914,
          -21981, -21939, -21908, -21908, -21901, -21910, -21907, -21916, -21935, -21914, -21904, -21898, -21905,
          -21897, -22661, -22662, -22680, -22749, -22730, -16817, -16832, -16793, -16803, -16822, -16822, -16805,
          -16809, -16804, -16803, -21050, -21049, -21049, -21032, -21055, -21050, -21041, -21112, -21027, -21027,
          -21055, -21044, -20997, -21028, -21047, -21028, -21027, -21029, -21013, -21049, -21044, -21043, -21112,
          -21099, -21112, -21107, -21044, -26246, -26251, -26286, -26258, -26270, -26263, -26264, -21672, -21687,
          -21670, -21669, -21683, -21752, -21694, -21669, -21689, -21690, -21752, -21682, -21687, -21695, -21692,
          -21756, -21752, -21683, -21680, -21752, -21739, -21752, -21747, -21669, -24065, -24082, -24067, -24068,
          -24086, -24145, -24087, -24082, -24090, -24093, -24157, -24145, -24083, -24070, -24090, -24093, -24085,
          -24145, -24100, -24069, -24067, -24090, -24095, -24088, -24145, -24087, -24082, -24090, -24093, -24157,
          -24145, -24086, -24073, -24145, -24142, -24145, -24150, -24068, -21707, -21724, -21705, -21706, -21728,
          -21659, -21725, -21724, -21716, -21719, -21655, -21659, -21721, -21712, -21725, -21659, -21716, -21706,
          -21659, -21717, -21712, -21719, -21719, -21284, -21283, -21283, -21310, -21285, -21284, -21291, -21346,
          -21358, -21305, -21312, -21282, -21358, -21361, -21358, -21353, -21311, -21346, -21358, -21289, -21312,
          -21312, -21263, -21283, -21290, -21289, -21358, -21361, -21358, -21353, -21311, -21346, -21358, -21305,
          -21305, -21285, -21290, -21279, -21306, -21293, -21306, -21305, -21311, -21263, -21283, -21290, -21289,
          -21358, -21361, -21358, -21353, -21290, -21346, -21358, -21306, -21285, -21281, -21289, -21358, -21295,
          -21283, -21284, -21311, -21305, -21281, -21289, -21290, -21358, -21361, -21358, -21353, -21290, -21350,
          -21281, -21311, -21349, -24008, -24007, -24007, -24026, -24001, -24008, -24015, -23946, -24016, -24009,
          -24001, -24006, -23942, -23946, -24011, -24007, -24008, -24016, -24001, -24028, -24005, -23946, -24031,
          -24001, -24030, -24002, -23946, -24009, -24008, -23946, -24013, -24005, -24026, -24030, -24017, -23946,
          -24011, -24007, -24014, -24013, -23945, -23945, -23945, -24476, -24475, -24475, -24454, -24477, -24476,
          -24467, -24534, -24468, -24469, -24477, -24474, -24538, -24534, -24465, -24456, -24456, -24503, -24475,
          -24466, -24465, -24534, -24521, -24534, -24529, -24455, -24538, -24534, -24449, -24449, -24477, -24466,
          -24487, -24450, -24469, -24450, -24449, -24455, -24503, -24475, -24466, -24465, -24534, -24521, -24534,
          -24529, -24466, -19929, -19926, -19961, -19960, -19960, -19926, -19957, -19944, -19935, -19921, -19941,
          -19942, -19962, -19904, -19939, -19942, -19967, -19938, -19921, -19941, -19942, -19962, -19890, -19903,
          -19890, -19958, -19957, -19942, -19953, -19955, -19962, -19890, -19961, -19968, -19944, -19967, -19963,
          -19957, -19958, -20376, -20369, -20364, -20422, -20356, -20357, -20365, -20362, -20426, -20422, -20369,
          -20369, -20365, -20354, -20422, -20365, -20375, -20422, -20364, -20369, -20362, -20362};
  
  // XOR-decodes the table entries from start (inclusive) to end (exclusive) with the given key
  private static String $(int start, int end, int key) {
    // end must not be below start, and end must not pass the table length; for instance $(129,
    // 135, k) yields a 6-character string.
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) chars[i] = ((char)($[(start + i)] ^ key));
    return new String(chars);
  }
  
  static class a
  {
    /**
     * Error code handed to onAuthFinish as its first argument.
     */
    public OAuthErrCode a;
    /**
     * Status read from the JSON reply; stays 0 when no reply was parsed.
     */
    public int c;
    /**
     * String taken from the reply only for status 405; null otherwise.
     */
    public String b;
  }
}
