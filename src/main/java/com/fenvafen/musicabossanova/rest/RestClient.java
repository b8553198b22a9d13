/*
 * Builds a new Retrofit API instance on every call, with Gson converting response bodies. Every
 * callback is posted to the main looper, so callbacks may touch views directly. Retrofit requires
 * the base URL to end with a slash, as the test addresses do.
 */
package com.fenvafen.musicabossanova.rest;

import android.os.Handler;
import android.os.Looper;

import com.fenvafen.musicabossanova.extras.Config;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API on Config.BASE_URL, or on the system property "api.base.url" where it is set (a
 * server on this machine, for runs and tests). Callbacks arrive on the main thread.
 */
public class RestClient {

    public static API getApiService() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", Config.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posting instead of running inline keeps callbacks off Retrofit's own
                        // threads; they run in the order they were posted.
                        mainThread.post(command);
                    }
                })
                .build()
                .create(API.class);
    }
}
