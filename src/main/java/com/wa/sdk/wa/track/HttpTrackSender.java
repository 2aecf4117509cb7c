/*
 * Sends one tracking event by HTTP POST to the shared endpoint URL and turns the reply into a
 * WAResult that holds the status code and a message. The request body is the event's string form,
 * encoded as UTF-8. The whole reply body is read before the status is checked. Status 200 keeps
 * the server's status-line message, and any other status takes the "errmsg" field from the body. A
 * URL that can't be parsed becomes a TrackCheckedException, and any other failure becomes a
 * TrackCauseException. The connection and its streams are released in every case.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.track.error.TrackCauseException;
import com.wa.sdk.wa.track.error.TrackCheckedException;
import com.wa.sdk.wa.track.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class HttpTrackSender extends TrackSenderBase {

    /**
     * Connect timeout in milliseconds, passed unchanged to HttpURLConnection for each send.
     */
    private int connectTimeout;

    public HttpTrackSender(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public WAResult send(Event event) throws TrackCauseException, TrackCheckedException {
        HttpURLConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        WAResult postResult = new WAResult();
        try {
            URL url = new URL(endpointUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout);
            // The read timeout is fixed at 8000 ms and does not depend on the configurable connect
            // timeout.
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf8");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            String data = event.toString();
            LogUtil.v(SdkConstants.TAG, "WASdkTrack"
                    + "--"
                    + "url:" + endpointUrl
                    + "\n"
                    + "EventName:" + event.getEvent()
                    + "\n"
                    + "Request data: "
                    + data);
            outputStream = connection.getOutputStream();
            // The UTF-8 encoding here matches the charset declared in the Content-Type header.
            outputStream.write(data.getBytes("UTF-8"));
            outputStream.flush();
            // This call blocks until the server answers with a status, or until a timeout throws.
            int responseCode = connection.getResponseCode();
            // For a status of 400 or above, HttpURLConnection.getInputStream throws, so the error
            // stream is read instead.
            inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // The response body, or the error body for an error status, is read fully so it is
            // available for the error branch.
            byte[] data1 = new byte[16384];
            int len = 0;
            baos = new ByteArrayOutputStream(1);
            while ((len = inputStream.read(data1)) != -1) {
                baos.write(data1, 0, len);
            }
            baos.flush();
            byte[] response = baos.toByteArray();
            String result = new String(response, "UTF-8");
            postResult.setCode(responseCode);
            // Only an exact 200 is treated as success. For example, a 204 reply still has its body
            // parsed as JSON. A missing "errmsg" field gives an empty message, and a body that
            // isn't JSON throws, which ends as a TrackCauseException.
            if (200 == postResult.getCode()) {
                postResult.setMessage(connection.getResponseMessage());
            } else {
                postResult.setMessage(new JSONObject(result).optString("errmsg"));
            }
        } catch (MalformedURLException e) {
            postResult.setCode(0);
            postResult.setMessage(e.getMessage());
            throw new TrackCheckedException(e.getMessage(), e);
        } catch (Exception e) {
            postResult.setCode(0);
            postResult.setMessage(e.getMessage());
            throw new TrackCauseException(e.getMessage(), e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return postResult;
    }
}
