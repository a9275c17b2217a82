package com.garberen.android.api;

import android.os.Handler;
import android.os.Looper;

import com.garberen.android.Application;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request to the backend's JSON API: a path under the app's endpoint, sent with the API headers
 * and, except for GET, the params as a JSON body. The listener hears the answer on the main
 * thread. Answers to GET are kept for cacheMillis and reused while fresh, unless the request is
 * refreshed or told not to use the cache.
 */
public abstract class ApiRequest {
    /**
     * This is 5 × 60 × 1000 = 300,000 ms.
     */
    private static final long DEFAULT_CACHE_MILLIS = 5 * 60 * 1000;
    /**
     * Access is guarded by synchronized (CACHE): answers are stored from OkHttp threads while
     * execute reads it from the caller's thread.
     */
    private static final Map<String, CachedAnswer> CACHE = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum HttpMethod { GET, POST }

    public interface ApiRequestListener {
        void onError(Integer code, String message, ApiRequest request, JSONObject json);

        void onSuccess(JSONObject jsonResult);
    }

    protected JSONObject params = new JSONObject();
    private final String path;
    private final HttpMethod method;
    private final long cacheMillis;
    private final ApiRequestListener listener;
    private boolean useCache = true;
    private Request request;

    /** Forgets every kept answer, as when the resident changes or the cache is cleared. */
    public static void clearCache() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    public ApiRequest(String path, HttpMethod method, ApiRequestListener listener) {
        this(path, method, DEFAULT_CACHE_MILLIS, listener);
    }

    public ApiRequest(String path, HttpMethod method, long cacheMillis, ApiRequestListener listener) {
        this.path = path;
        this.method = method;
        this.cacheMillis = cacheMillis;
        this.listener = listener;
    }

    /** Builds the HTTP request once; execute() prepares it when this was not called. */
    public void prepare() {
        // The path resolves relative to the endpoint. With an endpoint ending in "api/",
        // "community_posts.json" becomes ".../api/community_posts.json".
        HttpUrl url = HttpUrl.get(Application.getInstance().getEndpoint()).resolve(path);
        // GET carries no body. The params are read now, so later changes to them are not sent.
        RequestBody body = method == HttpMethod.GET ? null
                : RequestBody.create(params.toString(), MediaType.get("application/json; charset=utf-8"));
        Request.Builder builder = new Request.Builder().url(url).method(method.name(), body);
        for (Map.Entry<String, String> header : ApiConfig.ApiRequestHeaders.getHeaders().entrySet())
            builder.header(header.getKey(), header.getValue());
        // Headers are fixed here. The client's interceptor only adds those missing.
        request = builder.build();
    }

    /** The next execute() asks the backend again. */
    public void refresh() {
        useCache = false;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void execute() {
        if (request == null)
            prepare();
        // The cache key is the full URL, query included.
        String key = request.url().toString();
        // A cacheMillis of 0 turns caching off, as GetMessageThreadRequest uses.
        boolean cacheable = method == HttpMethod.GET && cacheMillis > 0;
        synchronized (CACHE) {
            CachedAnswer cached = CACHE.get(key);
            // An answer kept at time 1,000 with 300,000 ms is reused until 301,000.
            if (cacheable && useCache && cached != null && cached.time + cacheMillis > System.currentTimeMillis()) {
                // The answer is posted rather than called inline, so the listener always runs on
                // the main thread after execute returns.
                MAIN.post(() -> listener.onSuccess(cached.json));
                return;
            }
        }
        // When useCache is false only the read is skipped; the new answer still replaces the kept
        // one.
        ApiClient.HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure gives a null code and null json.
                MAIN.post(() -> listener.onError(null, e.getMessage(), ApiRequest.this, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String text = response.body() == null ? "" : response.body().string();
                JSONObject json;
                try {
                    // An empty body counts as "{}", so an empty success answer still succeeds.
                    json = new JSONObject(text.isEmpty() ? "{}" : text);
                } catch (JSONException e) {
                    // A body that is not JSON gives null, and even a success code is then reported
                    // as an error.
                    json = null;
                }
                JSONObject answer = json;
                if (response.isSuccessful() && answer != null) {
                    if (cacheable) {
                        synchronized (CACHE) {
                            CACHE.put(key, new CachedAnswer(answer));
                        }
                    }
                    MAIN.post(() -> listener.onSuccess(answer));
                } else {
                    // The backend's "message" is preferred, else the HTTP reason phrase.
                    String message = answer == null ? response.message() : answer.optString("message", response.message());
                    MAIN.post(() -> listener.onError(code, message, ApiRequest.this, answer));
                }
            }
        });
    }

    private static final class CachedAnswer {
        /**
         * The time is stamped when the answer arrives; freshness is measured from it.
         */
        final long time = System.currentTimeMillis();
        final JSONObject json;

        CachedAnswer(JSONObject json) {
            this.json = json;
        }
    }
}
