/* Stand-in for okhttputils (package com.zhy.http.okhttp), which is not available here: a thin
 * GET helper over okhttp3 that parses on a worker thread and reports on the main thread. Only
 * the members the app calls. */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/** One GET request, ready to send. */
public class RequestCall {
    private static final int ID = 0;

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Sends the request asynchronously. On okhttp's worker thread a 2xx response goes through
     * callback.parseNetworkResponse; then callback.onResponse runs on the main thread with the
     * result. A failed call, a non-2xx response or an exception from parsing runs callback.onError
     * on the main thread instead. The id passed to the callback is always 0.
     */
    public <T> void execute(final Callback<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Unlike okhttputils, no onBefore runs before the request is sent and no onAfter runs
        // after the result or error, and no progress is reported, since this stub's Callback has
        // none of those methods.
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(mainHandler, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(mainHandler, callback, call,
                                new IOException("HTTP " + response.code() + " for " + request.url()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    postError(mainHandler, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void postError(Handler mainHandler, final Callback<T> callback,
                                      final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}
