/* Stand-in for okhttputils (package com.zhy.http.okhttp), which is not available here: a thin
 * GET helper over okhttp3 that parses on a worker thread and reports on the main thread. Only
 * the members the app calls. */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/** Entry point: OkHttpUtils.get().url(u).build().execute(callback). */
public final class OkHttpUtils {
    private static OkHttpClient client;

    private OkHttpUtils() {
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** The one shared okhttp3 client, made on first use. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
