/* Stand-in for okhttputils (package com.zhy.http.okhttp), which is not available here: a thin
 * GET helper over okhttp3 that parses on a worker thread and reports on the main thread. Only
 * the members the app calls. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/** Collects the URL of a GET request. */
public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Throws IllegalArgumentException (from okhttp3) if the URL is missing or malformed. */
    public RequestCall build() {
        return new RequestCall(new okhttp3.Request.Builder().url(url).get().build());
    }
}
