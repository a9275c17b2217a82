package com.garberen.android.api;

import android.os.Handler;
import android.os.Looper;

import com.garberen.android.Application;
import com.garberen.android.util.GsonProvider;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the app's endpoint, sending the API headers with each call.
 */
public final class ApiClient {

    /**
     * Each API header is added only where the call lacks it, so a header set on the call wins. The
     * headers are read on every call, so a new token applies at once.
     */
    static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> header : ApiConfig.ApiRequestHeaders.getHeaders().entrySet())
                    if (chain.request().header(header.getKey()) == null)
                        request.header(header.getKey(), header.getValue());
                return chain.proceed(request.build());
            })
            .build();

    /**
     * Retrofit callbacks are posted here, so they run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Built on each call, so a change of endpoint takes effect at once. Callbacks run on the main
     * thread.
     */
    public static Retrofit retrofit() {
        // Each Retrofit is new, but the shared client keeps one connection pool and the header
        // interceptor.
        return new Retrofit.Builder()
                .baseUrl(Application.getInstance().getEndpoint())
                .client(HTTP)
                .callbackExecutor(MAIN::post)
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.INSTANCE.getGson()))
                .build();
    }
}
