/* Stand-in for okhttputils (package com.zhy.http.okhttp), which is not available here: a thin
 * GET helper over okhttp3 that parses on a worker thread and reports on the main thread. Only
 * the members the app calls. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Receives the outcome of a RequestCall. */
public abstract class Callback<T> {
    /** Runs on a worker thread for a 2xx response; an exception thrown here is reported to onError. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Runs on the main thread when the call fails, the status is not 2xx, or parsing throws. */
    public abstract void onError(Call call, Exception e, int id);

    /** Runs on the main thread with the parsed result. */
    public abstract void onResponse(T response, int id);
}
