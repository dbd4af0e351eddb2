package com.garlemex.sdk.network.connect;

import android.content.Context;
import android.os.Bundle;

import com.garlemex.sdk.endpoint.EndpointRegistry;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.OAuthException;
import com.garlemex.sdk.network.request.event.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection to the Deezer API for one application and one user.
 */
public class DeezerConnect {

    /**
     * Application id.
     */
    private final String appId;

    /**
     * Access token of the user, or null.
     */
    private String accessToken;

    /**
     * @param context a context of the application.
     * @param appId the application id.
     */
    public DeezerConnect(final Context context, final String appId) {
        this.appId = appId;
    }

    /**
     * @param context a context of the application.
     * @param accessToken the access token of the user.
     */
    public void setAccessToken(final Context context, final String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * @return the application id.
     */
    public String getAppId() {
        return this.appId;
    }

    /**
     * @return the access token of the user, or null.
     */
    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * @return the radio token; this connection has no radio session, so null.
     */
    public String getRadioToken() {
        return null;
    }

    /**
     * Send the request off the main thread; the listener gets the reply on the main thread.
     *
     * @param request the request.
     * @param listener the listener of the reply.
     */
    public void requestAsync(final DeezerRequest request, final RequestListener listener) {
        new AsyncDeezerTask(this, listener).execute(request);
    }

    /**
     * Send the request: GET API URL + path + app id, access token and the request parameters.
     *
     * @param request the request.
     * @return the reply text.
     * @throws IOException on a network failure or an HTTP error without an API error.
     * @throws OAuthException when the API refuses the access token.
     * @throws DeezerError when the API replies with an error.
     */
    public String requestSync(final DeezerRequest request) throws IOException, OAuthException, DeezerError {
        // One leading slash is dropped because the base URL ends with one, so "/user/me" becomes
        // "user/me".
        final String path = request.getPath().startsWith("/") ? request.getPath().substring(1) : request.getPath();
        final Bundle params = request.getParams();
        final StringBuilder url = new StringBuilder(EndpointRegistry.getApiUrl()).append(path).append('?');
        // An app_id from the request wins and is not sent twice.
        if (!params.containsKey("app_id")) {
            url.append("app_id=").append(URLEncoder.encode(this.appId, "UTF-8")).append('&');
        }
        // Without a token the request goes out with no access_token parameter.
        if (this.accessToken != null) {
            url.append("access_token=").append(URLEncoder.encode(this.accessToken, "UTF-8")).append('&');
        }
        // Values go through String.valueOf, so a null value is sent as "null".
        for (String key : params.keySet()) {
            url.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append('&');
        }
        // This drops the trailing '&', or the '?' when nothing was added. For example,
        // "user/me?app_id=1&" becomes "user/me?app_id=1", and "user/me?" becomes "user/me".
        url.setLength(url.length() - 1);

        final HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        final String response;
        final int code;
        try {
            code = connection.getResponseCode();
            // For status 400 and above the error stream is read, which can be null; no body reads
            // as "".
            final InputStream input = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = input == null ? "" : read(input);
        } finally {
            // The connection is released even when reading fails.
            connection.disconnect();
        }

        JSONObject error = null;
        try {
            // An "error" object in the body is reported even with a 2xx status, as OAuthException
            // or DeezerError.
            error = new JSONObject(response).optJSONObject("error");
        } catch (JSONException e) {
            // not an object: no API error.
        }
        if (error != null) {
            if ("OAuthException".equals(error.optString("type"))) {
                throw new OAuthException(error.optString("message"));
            }
            throw new DeezerError(error.optString("message"));
        }
        // An error status without an API error object becomes a plain IOException.
        if (code >= 400) {
            throw new IOException("HTTP " + code + " for " + path);
        }
        return response;
    }

    /**
     * @param input stream to read and close.
     * @return its UTF-8 text.
     */
    private static String read(final InputStream input) throws IOException {
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            for (int n = input.read(buf); n != -1; n = input.read(buf)) {
                bytes.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return bytes.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}
