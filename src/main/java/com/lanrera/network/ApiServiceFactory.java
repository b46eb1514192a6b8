/*
 * From init on it holds one configured set of clients: the main client, a long-timeout copy that
 * shares its interceptors, and a separate download client. Retrofit services are built on first
 * request and kept per interface, in one map for each Retrofit, so repeated create calls return
 * the same proxy. init replaces the clients and empties both maps, and create throws until init
 * has run.
 */
package com.lanrera.network;

import android.content.Context;
import android.util.Log;

import com.lanrera.android.logger.LogHandler;
import com.lanrera.network.interceptor.HttpCommonInterceptor;
import com.lanrera.network.interceptor.RefreshTokenInterceptor;
import com.lanrera.network.interceptor.RequestStatsInterceptor;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services on one OkHttp client made from the app's {@link NetworkConfig}:
 * the app's own interceptors, then token refresh, the common headers (and base_url re-targeting),
 * request stats and the request log. A service method may return Observable, Call, or the body
 * itself (then it blocks and throws on a failed call).
 */
public class ApiServiceFactory {
    private static final String TAG = "ApiServiceFactory";

    /**
     * Volatile so double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile ApiServiceFactory sInstance;

    private NetworkConfig mConfig;
    private OkHttpClient mClient;
    private OkHttpClient mDownloadClient;
    private Retrofit mRetrofit;
    private Retrofit mLongRetrofit;
    private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> mLongServices = new ConcurrentHashMap<>();

    public static ApiServiceFactory getInstance() {
        if (sInstance == null) {
            synchronized (ApiServiceFactory.class) {
                if (sInstance == null) {
                    sInstance = new ApiServiceFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so two concurrent inits do not interleave their field writes.
     */
    public synchronized void init(Context context, NetworkConfig config) {
        mConfig = config;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);
        if (config.interceptors() != null) {
            // The app's interceptors go in first. OkHttp runs application interceptors in
            // insertion order, so they see each request before token refresh and headers are
            // applied, and see the answer last.
            builder.interceptors().addAll(config.interceptors());
        }
        builder.addInterceptor(new RefreshTokenInterceptor(config))
                .addInterceptor(new HttpCommonInterceptor(context.getApplicationContext(), config))
                .addInterceptor(new RequestStatsInterceptor(config))
                .addInterceptor(new LogInterceptor(config));
        mClient = builder.build();
        // No interceptors are added, so downloads carry none of the API headers; reads may take 30
        // seconds.
        mDownloadClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        mRetrofit = retrofit(config, mClient);
        // the same interceptors with longer timeouts, for uploads and streamed downloads
        mLongRetrofit = retrofit(config, mClient.newBuilder()
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build());
        // Proxies built on the previous Retrofit would keep the old client and base URL, so both
        // caches are emptied.
        mServices.clear();
        mLongServices.clear();
    }

    private static Retrofit retrofit(NetworkConfig config, OkHttpClient client) {
        // Retrofit asks call adapter factories in the order added. The RxJava factory claims
        // Observable and the other Rx types, and only the remaining return types reach the
        // blocking factory.
        return new Retrofit.Builder()
                .baseUrl(config.baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(new BlockingCallAdapterFactory())
                .build();
    }

    public <T> T create(Class<T> service) {
        return create(service, false);
    }

    /**
     * @param longConnection true for a service that uploads or streams large bodies: it gets
     *                       long read and write timeouts
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service, boolean longConnection) {
        if (mRetrofit == null) {
            throw new IllegalStateException("ApiServiceFactory.init() has not been called");
        }
        // Each Retrofit has its own cache, so one interface can exist both as a normal and as a
        // long-timeout service.
        Map<Class<?>, Object> services = longConnection ? mLongServices : mServices;
        Object instance = services.get(service);
        if (instance == null) {
            instance = (longConnection ? mLongRetrofit : mRetrofit).create(service);
            services.put(service, instance);
        }
        return (T) instance;
    }

    /**
     * A client without the API's headers and interceptors, for plain file downloads.
     */
    public OkHttpClient getDownloadClient() {
        // Null only before init, which builds this client; until then a plain client with OkHttp's
        // defaults is made.
        if (mDownloadClient == null) {
            synchronized (this) {
                if (mDownloadClient == null) {
                    mDownloadClient = new OkHttpClient();
                }
            }
        }
        return mDownloadClient;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /**
     * Runs the call on the caller's thread and returns the body; a non-2xx answer throws
     * {@link HttpException}.
     */
    private static class BlockingCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) == Call.class) {
                // Null hands Call return types to Retrofit's built-in adapter.
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    // The declared return type is what the Gson converter parses the body into,
                    // e.g. HttpResultBean<String> for a method declared to return that.
                    return returnType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    retrofit2.Response<Object> response;
                    try {
                        // Blocks the calling thread until the answer arrives.
                        response = call.execute();
                    } catch (IOException e) {
                        // adapt cannot throw checked exceptions, so a network failure is wrapped
                        // in an unchecked one.
                        throw new RuntimeException(e);
                    }
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    return response.body();
                }
            };
        }
    }

    /**
     * Writes one line per request and per answer to the config's log handler.
     */
    private static class LogInterceptor implements Interceptor {
        private final NetworkConfig config;

        LogInterceptor(NetworkConfig config) {
            this.config = config;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read on every request, so a handler the config returns later takes effect without a
            // new init.
            LogHandler handler = config.logHandler();
            if (handler == null) {
                return chain.proceed(request);
            }
            handler.onLog(Log.DEBUG, TAG, "--> " + request.method() + " " + request.url(), null);
            // nanoTime is monotonic, so clock changes cannot skew the duration: 250,000,000 ns
            // elapsed prints as 250ms.
            long start = System.nanoTime();
            try {
                Response response = chain.proceed(request);
                handler.onLog(Log.DEBUG, TAG, "<-- " + response.code() + " " + request.url()
                        + " (" + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + "ms)", null);
                return response;
            } catch (IOException e) {
                handler.onLog(Log.WARN, TAG, "<-- failed " + request.url(), e);
                // Rethrown after logging, so the caller still sees the failure.
                throw e;
            }
        }
    }
}
