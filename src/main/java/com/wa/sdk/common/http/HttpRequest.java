/*
 * Sends blocking HTTP POST and GET requests through HttpURLConnection and returns the status code,
 * status message and UTF-8 decoded body wrapped in an HttpResult. Both request methods build the
 * parameter string with getParamsString, which sorts the keys and URL-encodes the values, and read
 * the body with readFromStream. POST writes the parameters as the request body, while GET appends
 * them to the URL. When reading the response throws EOFException or FileNotFoundException, the
 * result is built from the connection's error stream, falling back to a fixed code and message;
 * any other IOException reaches the caller. Each call opens its own connection and disconnects it
 * before returning.
 */
package com.wa.sdk.common.http;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class HttpRequest {

    /**
     * Chunk size for readFromStream: 8 KiB per read call.
     */
    private static final int   HTTP_BUFFER_SIZE         = 1024 * 8;
    /**
     * Both timeouts are in milliseconds, so 10 seconds to connect and 10 seconds of waiting
     * between reads.
     */
    private static final int   CONNECTION_TIMEOUT       = 10 * 1000;
    private static final int   READ_TIMEOUT            = 10 * 1000;
    /**
     * Used both to encode parameter values and POST bytes and to decode every response body.
     */
    private static final String DEFAULT_CHARSET         = "UTF-8";

    /**
     * params may be null or empty, in which case nothing is written. When the method returns
     * rather than throws, the result is non-null, because the try and both catch blocks assign it.
     */
    public static HttpResult<String> httpPostRequest(String tag, String url, Map<String, ?> params) throws IOException {
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        HttpResult<String> httpResult = null;
        // An empty tag is replaced by a fixed default so every log call still gets a tag.
        if(StringUtil.isEmpty(tag)){
            tag = "WA_INTERFACE_3.9.5";
        }
        final String STRING_TAG = "HttpRequest-POST\nUrl: " + url + "\n";
        // Built outside the try, so a malformed url throws MalformedURLException to the caller
        // before any connection exists.
        URL connectURL = new URL(url);
        try {
            connection = (HttpURLConnection) connectURL.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.connect();

            if(params != null && !params.isEmpty()) {
                String outPutParams = getParamsString(params, true, true);
                LogUtil.d(tag, STRING_TAG + "Params: " + outPutParams);

                outputStream = connection.getOutputStream();
                // The body is the form-style string, e.g. {b=2, a=x y} is sent as the UTF-8 bytes
                // of a=x+y&b=2.
                outputStream.write(outPutParams.getBytes(DEFAULT_CHARSET));
                outputStream.flush();
            }else{
                LogUtil.d(tag, "HttpRequest-POST\nUrl: " + url + "Params:None");
            }
            // The body is read first; the status code and message are taken from the connection
            // only afterwards.
            String responseData = readFromStream(connection.getInputStream());
            LogUtil.d(tag, STRING_TAG + "Resp-Data:" + responseData);

            httpResult = new HttpResult<String>(connection.getResponseCode(), connection.getResponseMessage());
            httpResult.setResponseData(responseData);
        } catch (EOFException e) {
            LogUtil.e(tag, STRING_TAG + "Exception:" + LogUtil.getStackTrace(e));
            // errorHttpResult prefers the server's real status and error body and uses 500 only
            // when those cannot be read.
            httpResult = errorHttpResult(connection, 500, "Internal server error:" + e.getMessage());
        } catch (FileNotFoundException e){
            LogUtil.e(tag, STRING_TAG + "Exception:" + LogUtil.getStackTrace(e));
            httpResult = errorHttpResult(connection, 404, "Page not found:" + e.getMessage());
        }finally {
            // Any code other than 200, including other 2xx codes, is logged as an error; if a
            // different IOException escapes, httpResult is still null and nothing is logged here.
            if(httpResult != null && httpResult.getResponseCode() != 200){
                LogUtil.e(tag, "WINGSDK Request Error --> Http Code:"+httpResult.getResponseCode()+"   Response Message:"+httpResult.getResponseMessage());
            }
            // The output stream exists only when params were written, and it is closed before the
            // connection is disconnected.
            if (outputStream != null) {
                outputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return httpResult;
    }

    /**
     * Any exception while reading the error stream or status is swallowed, leaving httpResult null
     * so the supplied code and message are used; a null connection goes straight to that fallback,
     * e.g. HttpResult(404, "Page not found:...").
     */
    private static HttpResult<String> errorHttpResult(HttpURLConnection connection, int code, String defaultMessage){
        HttpResult<String> httpResult = null;
        try {
            if (connection != null) {
                String responseData = readFromStream(connection.getErrorStream());
                httpResult = new HttpResult<String>(connection.getResponseCode(), connection.getResponseMessage());
                httpResult.setResponseData(responseData);
            }
        } catch (Exception e1) {}

        if(httpResult == null){
            httpResult = new HttpResult<String>(code, defaultMessage);
        }

        return httpResult;
    }

    /**
     * Parameters travel in the query string instead of a body, so setDoOutput is false and nothing
     * is written; the catch blocks build the error result inline instead of calling
     * errorHttpResult.
     */
    public static HttpResult<String> httpGetRequest(String tag, String url, Map<String, Object> params) throws  IOException {
        HttpURLConnection connection = null;
        if(StringUtil.isEmpty(tag)){
            tag = "WA_INTERFACE_3.9.5";
        }
        final String STRING_TAG = "HttpRequest-GET\nUrl: " + url + "\n";

        LogUtil.d(tag, "HttpRequest-GET\nStart-url: " + url);

        if(params != null && !params.isEmpty()){
            String paramStr = getParamsString(params, true, true);
            LogUtil.d(tag, STRING_TAG + "Param: " + paramStr);
            // Uses & when the url already has a query and ? otherwise: a url ending in ?x=1 with
            // params {a=1} ends in ?x=1&a=1.
            url += (url.contains("?") ? "&" : "?") + paramStr;
        }

        URL connectURL = new URL(url);

        try {
            connection = (HttpURLConnection) connectURL.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();

            String responseData = readFromStream(connection.getInputStream());
            LogUtil.d(tag, STRING_TAG + "Resp-data:" + responseData);

            HttpResult<String> httpResult = new HttpResult<String>(connection.getResponseCode(), connection.getResponseMessage());
            httpResult.setResponseData(responseData);
            return httpResult;
        } catch (EOFException e) {
            LogUtil.e(tag, STRING_TAG + "Exception:" + LogUtil.getStackTrace(e));
            // connection is non-null once openConnection succeeded, so the server's status and
            // error body are returned; otherwise a fixed 500 result is.
            if (connection != null){
                String errData = readFromStream(connection.getErrorStream());
                HttpResult<String> httpResult = new HttpResult<String>(connection.getResponseCode(), connection.getResponseMessage());
                httpResult.setResponseData(errData);
                return httpResult;
            }
            return new HttpResult<String>(500, "Internal server error:" + e.getMessage());
        } catch (FileNotFoundException e){
            LogUtil.e(tag, STRING_TAG + "Exception:" + LogUtil.getStackTrace(e));
            if (connection != null){
                String errData = readFromStream(connection.getErrorStream());
                HttpResult<String> httpResult = new HttpResult<String>(connection.getResponseCode(), connection.getResponseMessage());
                httpResult.setResponseData(errData);
                return httpResult;
            }
            return new HttpResult<String>(404, "Page not found:" + e.getMessage());
        }finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null, not an empty string, for a null or empty map. A TreeMap sorts the keys, so the
     * output order does not depend on the order of the input map.
     */
    public static String getParamsString(Map<String, ?> params,
                                         boolean encode, boolean includeEmptyParams)
            throws UnsupportedEncodingException {
        if(params == null || params.isEmpty()){
            return null;
        }

        StringBuilder postBody = new StringBuilder();

        TreeMap<String, Object> sortedParams = new TreeMap<String, Object>(
                params);
        Set<String> keys = sortedParams.keySet();
        for (String key : keys) {
            Object oValue = params.get(key);
            // With includeEmptyParams false, null values and empty strings are skipped; with it
            // true, a null value is written as the text null, because String.valueOf turns null
            // into "null".
            if(oValue == null && !includeEmptyParams){
                continue;
            }
            String value = String.valueOf(oValue);
            // value is never null here, so this only tests for an empty string: {a="", b=1} gives
            // b=1 when empty params are excluded and a=&b=1 when they are included.
            if ((value != null && value.length() >= 1) || includeEmptyParams) {
                // The separator goes before each pair except the first one written, so skipped
                // keys leave no stray &.
                if (postBody.length() > 0) {
                    postBody.append("&");
                }
                postBody.append(key);
                postBody.append("=");
                // URLEncoder uses form encoding, so a space becomes + and an & or = inside a value
                // becomes %26 or %3D.
                postBody.append(encode ? URLEncoder.encode(value, DEFAULT_CHARSET) : value);
            }
        }

        return postBody.toString();
    }

    /**
     * Returns "" for a null stream, which getErrorStream yields when there is no error body;
     * otherwise reads until end of stream and decodes the whole body as UTF-8.
     */
    private static String readFromStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream buff = null;

        try {
            int read;
            byte[] data = new byte[HTTP_BUFFER_SIZE];
            buff = new ByteArrayOutputStream(1);

            // Only the bytes read in each pass are copied, so a short final chunk adds no stale
            // bytes from earlier reads.
            while ((read = is.read(data)) != -1) {
                buff.write(data, 0, read);
            }
            buff.flush();

            byte[] result = buff.toByteArray();
            // Decoding happens once on the complete byte array, so a multi-byte UTF-8 character
            // split across two reads still decodes intact.
            return new String(result, DEFAULT_CHARSET);
        } finally {
            if (buff != null) {
                buff.close();
            }
        }
    }
}
