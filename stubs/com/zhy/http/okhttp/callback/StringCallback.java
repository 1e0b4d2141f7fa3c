// Stand-in for okhttputils' StringCallback (com.zhy:okhttputils, not served by Maven Central): the
// two callbacks of a text request that its callers implement.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
