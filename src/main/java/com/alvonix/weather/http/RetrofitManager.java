/*
 * Builds one shared Retrofit over an OkHttp client with 10-second connect and read timeouts. Gson
 * reads the bodies, and the RxJava adapter lets service methods return Observable as well as Call.
 * getInstance creates it lazily on first use, and create turns a service interface into a working
 * implementation.
 */
package com.alvonix.weather.http;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the weather app. Services with relative paths go to the weather service;
 * the others name their full URL.
 */
public class RetrofitManager {
    /** The weather service. */
    public static final String BASE_URL = "https://free-api.weather.example/s6/";

    private static volatile RetrofitManager sInstance;
    private final Retrofit mRetrofit;

    private RetrofitManager() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static RetrofitManager getInstance() {
        // Double-checked locking: the volatile field lets the outer check skip the lock once the
        // instance is built, and the inner check stops two racing threads from building two
        // instances.
        if (sInstance == null) {
            synchronized (RetrofitManager.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitManager();
                }
            }
        }
        return sInstance;
    }

    public <T> T create(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }
}
