/*
 * A process-wide singleton that lazily builds one OkHttpClient and one Retrofit from a Config
 * passed to init. init must run before the first getRetrofit or createService, because building
 * the client reads config and init adds a HostFallbackInterceptor to its interceptor list. Each
 * lazy member uses double-checked locking on the class object. getRetrofit derives its call
 * factory from the shared client and adds a 20 MiB disk cache when a cache directory is set. A
 * single-thread dispatcher is also built lazily, for calls that must run one after another.
 */
package app.network3;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import net.quameren.HostFallbackInterceptor;

public class HttpClientManager {

    /**
     * volatile lets the double-checked lock publish a fully built instance to other threads.
     */
    private static volatile HttpClientManager instance;
    private volatile Dispatcher serialDispatcher;
    private volatile OkHttpClient httpClient;
    private volatile Retrofit retrofit;
    private Config config;
    private Pair cachePair;

    public static HttpClientManager getInstance() {
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Built once, so config changes after the first call do not reach this client.
     */
    private OkHttpClient createHttpClient() {
        if (httpClient == null) {
            synchronized (HttpClientManager.class) {
                if (httpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Timeouts are read as milliseconds; the Config default of 6000 means 6
                    // seconds.
                    builder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
                    builder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
                    builder.writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
                    if (config.getCookieJar() != null) {
                        // Only a non-null Dns from the config replaces the client's default
                        // resolver.
                        builder.dns(config.getCookieJar());
                    }

                    // The interceptors are copied into the builder at build time, so interceptors
                    // added to the config later are not applied.
                    builder.interceptors().addAll(config.getInterceptors());
                    builder.networkInterceptors().addAll(config.getNetworkInterceptors());
                    httpClient = builder.build();
                }
            }
        }
        return httpClient;
    }

    private Pair getCachePair() {
        if (cachePair == null) {
            synchronized (HttpClientManager.class) {
                if (cachePair == null) {
                    // first holds the Cache, which is null when no cache directory is configured;
                    // second is always null.
                    cachePair = new Pair<>(createCache(), null);
                }
            }
        }

        return cachePair;
    }

    private Cache createCache() {
        // With no config or an empty directory path, there is no HTTP cache.
        if (config == null || TextUtils.isEmpty(config.getCacheDir())) {
            return null;
        }
        File cacheDirectory = new File(config.getCacheDir(), "OkHttpCache");
        // A plain file in the way of the cache directory is replaced by a directory
        if (!cacheDirectory.isDirectory()) {
            cacheDirectory.delete();

            cacheDirectory.mkdirs();
        }

        // The cache is limited to 1024 * 1024 * 20 = 20,971,520 bytes.
        return new Cache(cacheDirectory, 1024 * 1024 * 20);
    }

    public <T> T createService(Class<T> serviceClass) {
        // Each call creates a new service proxy backed by the shared Retrofit.
        return getRetrofit().create(serviceClass);
    }

    public Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (HttpClientManager.class) {
                if (retrofit == null) {
                    OkHttpClient okHttpClient = createHttpClient();
                    // The base URL is read once, on the first build; later changes to it are not
                    // seen.
                    Retrofit.Builder builder = new Retrofit.Builder().baseUrl(api.RequestCodes.getApiBaseUrl());
                    Pair pair = getCachePair();
                    config.buildCache();
                    // newBuilder shares the base client's connection pool, dispatcher and
                    // interceptors, adding only the cache; a null cache leaves caching off.
                    builder.callFactory(okHttpClient.newBuilder().cache((Cache) pair.first).build());
                    // Retrofit tries converter factories in the order they were added, so this one
                    // gets first chance and Gson handles the rest.
                    builder.addConverterFactory(new app.response.ResponseModelConverterFactory());
                    builder.addConverterFactory(GsonConverterFactory.create());
                    retrofit = builder.build();
                }
            }
        }
        return retrofit;
    }

    /**
     * Its executor has a single thread, so asynchronous calls queued through this dispatcher run
     * one at a time on "http-serial-thread".
     */
    Dispatcher getSerialDispatcher() {
        if (serialDispatcher == null) {
            synchronized (HttpClientManager.class) {
                if (serialDispatcher == null) {
                    serialDispatcher = new Dispatcher(
                            Executors.newSingleThreadExecutor(new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "http-serial-thread");
                                }
                            }));
                }
            }
        }
        return serialDispatcher;
    }

    /**
     * Each call adds another HostFallbackInterceptor, so calling init twice with the same config
     * registers it twice.
     */
    public void init(Config config) {
        this.config = config;
        config.addInterceptor(new HostFallbackInterceptor());
    }

    /**
     * Defaults are 6000 ms for each timeout and empty interceptor lists.
     */
    public static class Config {
        private long connectTimeout = 6000;
        private long readTimeout = 6000;
        private long writeTimeout = 6000;
        private List interceptors = new ArrayList(5);
        private List networkInterceptors = new ArrayList(5);
        private Dns cookieJar;
        private String cacheDir;//cache dir

        public Cache buildCache() {
            return null;
        }

        public long getConnectTimeout() {
            return connectTimeout;
        }

        public long getReadTimeout() {
            return readTimeout;
        }

        public long getWriteTimeout() {
            return writeTimeout;
        }

        /**
         * Returns the live list, so callers can add to it before the client is built.
         */
        public List getInterceptors() {
            return interceptors;
        }

        public List getNetworkInterceptors() {
            return networkInterceptors;
        }

        public Dns getCookieJar() {
            return cookieJar;
        }

        public String getCacheDir() {
            return cacheDir;
        }

        public Config addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Config setCookieJar(Dns cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        public Config setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }
    }
}
