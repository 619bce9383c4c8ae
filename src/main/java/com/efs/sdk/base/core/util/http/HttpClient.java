/*
 * Sends HTTP requests through HttpURLConnection behind the IHttpUtil interface, using one shared
 * instance. Each request method gets a connection from openConnection, which applies fixed
 * timeouts and the caller's headers. The method then sets its own request method and properties,
 * writes any body, and passes the connection to readResponse to collect the status code and body
 * text. Host lookup failures and socket timeouts become the codes -2 and -3 in the returned
 * HttpResponse, other failures are only logged, and disconnectQuietly runs in a finally block.
 * Only get retries; the post variants make one attempt.
 */
package com.efs.sdk.base.core.util.http;

import com.efs.sdk.base.core.util.FileDeleter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.http.HttpResponse;
import com.efs.sdk.base.http.IHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

public final class HttpClient implements IHttpUtil {
    private static final int CONNECT_TIMEOUT = 15 * 1000; // 15 seconds
    private static final int READ_TIMEOUT = 10 * 1000; // 10 seconds
    /**
     * These negative codes are set on the response in place of an HTTP status, so callers can tell
     * a failed host lookup (-2) or a timeout (-3) apart from a real status, which is never
     * negative.
     */
    private static final int EXCEPTION_CODE_UNKNOWN_HOST = -2;
    private static final int EXCEPTION_CODE_SOCKET_TIMEOUT = -3;
    private static final int DEFAULT_RETRY_TIMES = 3;
    /**
     * Holds the characters of the string literals this class uses. decode reads a half-open index
     * range and XORs each entry with a per-call key, so inserting or removing entries shifts every
     * range after that point.
     */
    private static short[] encoded = {9200, 9207, 9138, 9125, 9125, 9144, 9125, 4518, 4537, 4517, 4514, 4598, 4528, 4543,
            4538, 4531, 4598, 4593, 8490, 8489, 8508, 8545, 8506, 8507, 8486, 8483, 8545, 8487, 8507, 8507, 8511, 3156,
            3147, 3159, 3152, 5043, 5023, 5022, 5022, 5013, 5011, 4996, 5017, 5023, 5022, 2058, 2053, 2054, 2074, 2060,
            8682, 8646, 8647, 8669, 8652, 8647, 8669, 8580, 8701, 8656, 8665, 8652, 5262, 5270, 5263, 5271, 5258, 5267,
            5250, 5265, 5271, 5324, 5253, 5260, 5265, 5262, 5326, 5255, 5250, 5271, 5250, 5336, 5249, 5260, 5270, 5261,
            5255, 5250, 5265, 5274, 5342, 5326, 5326, 5326, 5326, 5300, 5254, 5249, 5288, 5258, 5271, 5285, 5260, 5265,
            5262, 5281, 5260, 5270, 5261, 5255, 5250, 5265, 5274, 5299, 5331, 5297, 5253, 5273, 5263, 5253, 5328, 5329,
            5258, 5297, 5260, 5294, 5259, 5262, 5249, 5205, 5205, 5205, 5205, 5205, 5205, 5167, 5149, 5146, 5171, 5137,
            5132, 5182, 5143, 5130, 5141, 5178, 5143, 5133, 5142, 5148, 5145, 5130, 5121, 5160, 5192, 5162, 5150, 5122,
            5140, 5150, 5195, 5194, 5137, 5162, 5143, 5173, 5136, 5141, 5146, 5237, 5234, 8174, 8169, 3432, 3396, 3397,
            3423, 3406, 3397, 3423, 3334, 3439, 3394, 3416, 3419, 3396, 3416, 3394, 3423, 3394, 3396, 3397, 3345, 3339,
            3405, 3396, 3417, 3398, 3334, 3407, 3402, 3423, 3402, 3344, 3397, 3402, 3398, 3406, 3350, 3337, 3405, 3394,
            3399, 3406, 3337, 3344, 3405, 3394, 3399, 3406, 3397, 3402, 3398, 3406, 3350, 3337, 2760, 2791, 2784, 910,
            930, 931, 953, 936, 931, 953, 992, 905, 932, 958, 957, 930, 958, 932, 953, 932, 930, 931, 1015, 1005, 939,
            930, 959, 928, 992, 937, 940, 953, 940, 1014, 931, 940, 928, 936, 1008, 1007, 939, 932, 929, 936, 1007,
            1014, 939, 932, 929, 936, 931, 940, 928, 936, 1008, 1007, 939, 1007, 960, 967, 8326, 8326, 8326, 8326, 8326,
            8326, 8444, 8398, 8393, 8416, 8386, 8415, 8429, 8388, 8409, 8390, 8425, 8388, 8414, 8389, 8399, 8394, 8409,
            8402, 8443, 8347, 8441, 8397, 8401, 8391, 8397, 8344, 8345, 8386, 8441, 8388, 8422, 8387, 8390, 8393, 8326,
            8326, 8358, 8353, 4585, 4590, 4523, 4540, 4540, 4513, 4540, -4414, 4590, 4515, 4527, 4535, 4524, 4523, 4590,
            4512, 4523, 4538, 4537, 4513, 4540, 4517, 4590, 4519, 4541, 4590, 4522, 4519, 4541, 4525, 4513, 4512, 4512,
            4523, 4525, 4538, 441, 442, 431, 498, 425, 424, 437, 432, 498, 436, 424, 424, 428, 6705, 6707, 6690, 6774,
            6692, 6707, 6693, 6694, 6713, 6712, 6693, 6707, 6774, 6707, 6692, 6692, 6713, 6692, -25433, -25440, -25371,
            -25358, -25358, -25361, -25358, -28970, -28972, -28987, -29039, -28989, -28972, -28992, -28988, -28972,
            -28990, -28987, -29039, -29034, -28889, -28892, -28879, -28820, -28873, -28874, -28885, -28882, -28820,
            -28886, -28874, -28874, -28878, -21133, -21135, -21152, -29463, -29499, -29500, -29500, -29489, -29495,
            -29474, -29501, -29499, -29500, -32731, -32726, -32727, -32715, -32733, -26190, -26195, -26191, -26186,
            -26142, -26204, -26197, -26194, -26201, -26142, -26139, -25423, -25418, -25357, -25372, -25372, -25351,
            -25372, 25498, -25418, -25349, -25353, -25361, -25356, -25357, -25418, -25352, -25357, -25374, -25375,
            -25351, -25372, -25347, -25418, -25345, -25371, -25418, -25358, -25345, -25371, -25355, -25351, -25352,
            -25352, -25357, -25355, -25374, -27486, -27483, -27424, -27401, -27401, -27414, -27401, -26609, -26612,
            -26599, -26556, -26593, -26594, -26621, -26618, -26556, -26622, -26594, -26594, -26598, -25200, -25201,
            -25197, -25196, -30799, -30819, -30820, -30820, -30825, -30831, -30842, -30821, -30819, -30820, -24742,
            -24747, -24746, -24758, -24740, -31831, -31818, -31830, -31827, -31751, -31811, -31816, -31827, -31816,
            -31751, -31746, -17738, -17751, -17739, -17742, -17690, -17760, -17745, -17750, -17757, -17690, -17695,
            -27056, -27057, -27053, -27052, -27136, -27068, -27071, -27052, -27071, -27136, -27052, -27057, -27136,
            -27129, -27747, -27750, -27681, -27704, -27704, -27691, -27704, 27830, -27750, -27689, -27685, -27709,
            -27688, -27681, -27750, -27692, -27681, -27698, -27699, -27691, -27704, -27695, -27750, -27693, -27703,
            -27750, -27682, -27693, -27703, -27687, -27691, -27692, -27692, -27681, -27687, -27698};

    /**
     * Private, so the only instance is the one InstanceHolder creates.
     */
    private HttpClient() {
    }

    /**
     * The first call triggers InstanceHolder's class initialization, which creates the instance
     * lazily; later calls return the same object.
     */
    public static HttpClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creates the connection without connecting it. A malformed URL makes new URL throw, and
     * callers catch that as a generic Throwable. Input and output are enabled and caching is
     * turned off for every method.
     */
    private static HttpURLConnection openConnection(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // A null header map means no headers. Caller headers are set before the per-method
        // properties, so a caller header with the same name as one of those is replaced by the
        // method's value.
        if (headers == null) {
            headers = Collections.emptyMap();
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        return connection;
    }

    /**
     * Fills a fresh HttpResponse from the connection and never throws, so a read failure leaves
     * the response partly filled instead of reaching the retry logic in get.
     */
    private static HttpResponse readResponse(HttpURLConnection connection) {
        HttpResponse response = new HttpResponse();
        if (connection == null) {
            return response;
        }
        InputStream in = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // The status code is stored before the body is read, so it survives when
            // getInputStream throws, as HttpURLConnection does for error statuses such as 404; in
            // that case data keeps HttpResponse's default.
            response.setHttpCode(connection.getResponseCode());
            in = connection.getInputStream();
            byte[] buffer = new byte[1024];
            // available() only sizes the initial buffer. The stream is still read in chunks of up
            // to 1024 bytes until read returns -1.
            outputStream = new ByteArrayOutputStream(in.available());
            int nRead;
            while ((nRead = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, nRead);
            }
            // Converts the collected bytes with the platform default charset.
            response.data = outputStream.toString();
        } catch (Throwable tr) {
            // The failure is logged and swallowed; the caller receives whatever fields were set
            // before it.
            Log.e(decode(366, 379, 476), decode(379, 397, 6742), tr);
        } finally {
            FileDeleter.close(in);
            FileDeleter.close(outputStream);
        }
        return response;
    }

    /**
     * Sends a GET request, trying at most {@link #DEFAULT_RETRY_TIMES} times until one succeeds.
     * @return HttpResponse
     **/
    @Override
    public HttpResponse get(String url, Map<String, String> header) {
        // Makes up to three attempts, each on a fresh connection. Only exceptions raised before
        // readResponse (while opening, configuring or connecting) lead to another attempt.
        // readResponse swallows its own errors, and the loop breaks right after it, even for an
        // error status.
        int retry = 0;
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection;
        while (retry < DEFAULT_RETRY_TIMES) {
            connection = null;
            try {
                connection = openConnection(url, header);

                connection.setRequestMethod(decode(430, 433, -21196));

                connection.setInstanceFollowRedirects(true);

                connection.setRequestProperty(decode(433, 443, -29526), decode(443, 448, -32698));

                connection.connect();
                // readResponse returns a new object, which replaces any -2 or -3 from an earlier
                // attempt. For example, attempt one hits UnknownHostException (code -2), attempt
                // two connects and reads status 200, and the caller sees 200.
                response = readResponse(connection);
                break;
            } catch (UnknownHostException e) {
                response.setHttpCode(EXCEPTION_CODE_UNKNOWN_HOST);
                Log.e(decode(417, 430, -28862), decode(404, 417, -29007) + url + decode(459, 495, -25450), e);
            } catch (SocketTimeoutException e) {
                response.setHttpCode(EXCEPTION_CODE_SOCKET_TIMEOUT);
                Log.e(decode(417, 430, -28862), decode(448, 459, -26174) + url + decode(397, 404, -25472), e);
            } catch (Throwable e) {
                // Any other failure leaves the code unchanged: the value from the previous
                // attempt, or HttpResponse's default on the first attempt.
                Log.e(decode(417, 430, -28862), decode(404, 417, -29007) + url + decode(397, 404, -25472), e);
            } finally {
                disconnectQuietly(connection);
            }
            retry++;
        }
        // The request URL is recorded on every outcome, including after three failed attempts.
        response.setReqUrl(url);
        return response;
    }

    /**
     * Post data as file.
     * @param url api  URL
     * @param header http request header
     * @param data file data
     * @return HttpResponse
     **/
    @Override
    public HttpResponse postAsFile(String url, Map<String, String> header, byte[] data) {
        // The file argument is null, so doPost takes its byte-array branch.
        return doPost(url, header, null, data);
    }

    /**
     * Post file with key-value.
     * @param url api URL
     * @param header http request header
     * @param file upload file
     * @return HttpResponse
     **/
    @Override
    public HttpResponse post(String url, Map<String, String> header, File file) {
        // data is null, so doPost streams the file's contents instead.
        return doPost(url, header, file, null);
    }

    /**
     * Makes a single attempt. Builds the body as a leading segment from the table, then one part
     * holding either data or the file contents framed by lineEnd, then a closing segment. The body
     * is written through a DataOutputStream over the connection's output stream before the reply
     * is read.
     */
    private static HttpResponse doPost(String url, Map<String, String> header, File file, byte[] data) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        OutputStream out = null;
        DataOutputStream dos = null;
        FileInputStream fileInputStream = null;
        try {
            connection = openConnection(url, header);
            connection.setRequestMethod(decode(31, 35, 3076));
            connection.setRequestProperty(decode(35, 45, 5104), decode(45, 50, 2153));
            connection.setRequestProperty(decode(50, 62, 8617), decode(62, 129, 5347));

            out = connection.getOutputStream();
            dos = new DataOutputStream(out);
            dos.writeBytes(decode(129, 171, 5240));
            String lineEnd = decode(171, 173, 8163);

            // data takes precedence when both are given. The file is used only when data is null
            // and the file exists on disk.
            if (data != null) {
                dos.writeBytes(decode(229, 286, 973));
                dos.writeBytes(lineEnd);
                dos.write(data, 0, data.length);
                dos.writeBytes(lineEnd);
            } else if (file != null && file.exists()) {
                // The file's name is placed between two pieces from the table to form the part's
                // leading line.
                dos.writeBytes(decode(173, 226, 3371) + file.getName() + decode(226, 229, 2794));
                dos.writeBytes(lineEnd);
                // Copies the file in 4 KiB chunks, so the whole file is never held in memory at
                // once.
                byte[] buffer = new byte[1024 * 4];
                int count;
                fileInputStream = new FileInputStream(file);
                while ((count = fileInputStream.read(buffer)) != -1) {
                    dos.write(buffer, 0, count);
                }
                dos.writeBytes(lineEnd);
            } else {
                // With neither data nor an existing file, nothing more is written or read. The
                // finally block still disconnects and closes, but setReqUrl below is skipped, so
                // the response comes back with only its defaults.
                return response;
            }
            // The closing segment follows the part; readResponse then sends the request and reads
            // the reply.
            dos.writeBytes(decode(286, 330, 8363));

            response = readResponse(connection);
        } catch (UnknownHostException e) {
            response.setHttpCode(EXCEPTION_CODE_UNKNOWN_HOST);
            Log.e(decode(18, 31, 8527), decode(7, 18, 4566) + url + decode(330, 366, 4558), e);
        } catch (SocketTimeoutException e) {
            response.setHttpCode(EXCEPTION_CODE_SOCKET_TIMEOUT);
            Log.e(decode(18, 31, 8527), decode(7, 18, 4566) + url + decode(0, 7, 9175), e);
        } catch (Throwable e) {
            Log.e(decode(18, 31, 8527), decode(7, 18, 4566) + url + decode(0, 7, 9175), e);
        } finally {
            // Runs on every path, including the early return. dos wraps out, so both streams are
            // passed to close.
            disconnectQuietly(connection);
            FileDeleter.close(out);
            FileDeleter.close(dos);
            FileDeleter.close(fileInputStream);
        }
        response.setReqUrl(url);
        return response;
    }

    /**
     * Post data as stream.
     * @param url api URL
     * @param header http header
     * @param data request data
     * @return HttpResponse
     **/
    @Override
    public HttpResponse post(String url, Map<String, String> header, byte[] data) {
        // Makes a single attempt. The byte array is written as the whole raw body after two
        // properties from the table are set; unlike doPost, no framing segments are added.
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = openConnection(url, header);
            connection.setRequestMethod(decode(515, 519, -25152));
            connection.setRequestProperty(decode(519, 529, -30734), decode(529, 534, -24775));
            out = connection.getOutputStream();
            out.write(data);
            response = readResponse(connection);
        } catch (UnknownHostException e) {
            response.setHttpCode(EXCEPTION_CODE_UNKNOWN_HOST);
            Log.e(decode(502, 515, -26518), decode(556, 570, -27104) + url + decode(570, 606, -27718), e);
        } catch (SocketTimeoutException e) {
            response.setHttpCode(EXCEPTION_CODE_SOCKET_TIMEOUT);
            Log.e(decode(502, 515, -26518), decode(545, 556, -17722) + url + decode(495, 502, -27515), e);
        } catch (Throwable e) {
            Log.e(decode(502, 515, -26518), decode(534, 545, -31783) + url + decode(495, 502, -27515), e);
        } finally {
            FileDeleter.close(out);
            disconnectQuietly(connection);
        }
        response.setReqUrl(url);
        return response;
    }

    private static void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null) {
            // getErrorStream never connects again, unlike getInputStream on a failed request: an
            // error body that readResponse left unread is closed before the disconnect.
            try {
                FileDeleter.close(connection.getErrorStream());
            } catch (Throwable ignore) {
            }
            // Releases the connection after each attempt, whether it succeeded or not, so every
            // retry in get starts from a new connection.
            connection.disconnect();
        }
    }

    /**
     * The JVM initializes this holder, and so creates INSTANCE, only on the first getInstance
     * call. Its class-initialization lock keeps that to one instance even when threads call
     * getInstance concurrently.
     */
    static final class InstanceHolder {
        private static final HttpClient INSTANCE = new HttpClient();
    }
    
    /**
     * Rebuilds the string for encoded[start, end): each entry is XORed with key and cast to char,
     * so the result has end - start characters. start must not exceed end, and end must lie within
     * the table.
     */
    private static String decode(int start, int end, int key) {
        char[] array = new char[end - start];
        for (int i = 0; i < end - start; i++)
            array[i] = (char)(encoded[start + i] ^ key);
        return new String(array);
    }
}
