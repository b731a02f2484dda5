/*
 * Runs API calls. requestCallback parses the body returned by send into the request's JsonResult
 * type on a pool thread and turns a nonzero code or a thrown error into a PPException. Back on the
 * main thread, it passes either the failure or the data to the callback. send posts the request's
 * parameters as a form to its URL and reads the body whatever the HTTP status.
 */
package com.brareno.network;

import android.os.AsyncTask;

import com.brareno.app.util.PPAppUtil;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.network.util.PPUriUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class PPNetwork {
    /**
     * Applied to both the connect and the read, so a call can wait up to 15 s for each before it
     * times out.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private static final ApiServer apiServer = new ApiServer();

    /**
     * The API server: host[:port], given by the game in its strings as pp_api_server.
     */
    public static class ApiServer {
        public String getAddress() {
            // Looked up on each call, so it reads whatever app context PPBase holds at that
            // moment.
            return PPAppUtil.getString(PPBase.Factory.getInstance().getAppContext(), "pp_api_server");
        }
    }

    public static ApiServer getApiServer() {
        return apiServer;
    }

    /**
     * Sends the request in the background. The callback gets onPrepare, then onComplete and either
     * onSuccess with the answer's data or onFail with PPApiException (the server's error),
     * PPTimeoutException or PPNetworkException.
     */
    public static <T> AsyncTask<?, ?, ?> requestCallback(final PPRequestLogin<JsonResult<T>> request, final PPCallback<T> callback) {
        return new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                callback.onPrepare();
            }

            @Override
            protected Object doInBackground(Void... params) {
                // Returns either the JsonResult or a PPException as an Object, because
                // doInBackground has one result type and must not touch the callback off the main
                // thread.
                try {
                    JsonResult<T> result = PPGsonManager.getInstance().fromJson(send(request), request.getType());
                    // Code 0 marks success; any other code, for example 5 with its message,
                    // becomes a PPApiException.
                    if (result.getCode() != 0) {
                        return new PPApiException(result.getCode(), result.getMessage());
                    }
                    return result;
                } catch (SocketTimeoutException e) {
                    return new PPTimeoutException();
                } catch (Exception e) {
                    return new PPNetworkException(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                callback.onComplete();
                if (result instanceof PPException) {
                    callback.onFail((PPException) result);
                } else {
                    // The request sees the full JsonResult before the callback gets only its data.
                    request.onResult((JsonResult<T>) result);
                    callback.onSuccess(((JsonResult<T>) result).getData());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String send(PPRequestLogin<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getMethod().name());
            // Needed before getOutputStream, which writes the form body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(PPUriUtil.appendUrlParam(request.getParams()).getBytes("UTF-8"));
            out.close();

            // Statuses of 400 and above are read from the error stream, so a server's JSON error
            // body still reaches the parser.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // disconnect runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
