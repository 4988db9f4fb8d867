package app.network3;

import L9.G_2;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import l9.c_2;
import l9.p_2;
import l9.q_2;
import l9.w_2;
import l9.z_2;

import net.cache.CachePolicy;
import net.converter.PrimaryConverterFactory;
import net.converter.SecondaryConverterFactory;
import net.quameren.HostFallbackInterceptor;

/**
 * Process-wide singleton with lazily built parts. init must run first, because createHttpClient
 * reads config without a null check.
 */
public class HttpClientManager {

    /**
     * volatile, so double-checked locking never hands another thread a half-built instance.
     */
    private static volatile HttpClientManager instance;
    private volatile p_2 serialDispatcher;
    private volatile z_2 httpClient;
    private volatile G_2 retrofit;
    private Config config;
    private Pair cachePair;

    public static HttpClientManager getInstance() {
        if (instance == null) {
            // Every lazy getter locks on the same class monitor. getRetrofit calls the others
            // while holding it, which works because the lock is reentrant.
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    private z_2 createHttpClient() {
        if (httpClient == null) {
            synchronized (HttpClientManager.class) {
                if (httpClient == null) {
                    z_2.a_2 builder = new z_2.a_2();
                    // Timeouts are in milliseconds; the 6000 defaults are six seconds.
                    builder.d(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
                    builder.S(config.getReadTimeout(), TimeUnit.MILLISECONDS);
                    builder.V(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
                    builder.g(config.getCookieJar());

                    // addAll copies the current entries, so interceptors added to Config after the
                    // client is built never reach it.
                    builder.P().addAll(config.getInterceptors());
                    builder.Q().addAll(config.getNetworkInterceptors());
                    httpClient = builder.b();
                }
            }
        }
        return httpClient;
    }

    private Pair getCachePair() {
        if (cachePair == null) {
            synchronized (HttpClientManager.class) {
                if (cachePair == null) {
                    cachePair = new Pair<>(createCache(), new CachePolicy());
                }
            }
        }

        return cachePair;
    }

    private c_2 createCache() {
        // With no config or an empty cacheDir there is no cache, and the pair stores null as its
        // first element.
        if (config == null || TextUtils.isEmpty(config.getCacheDir())) {
            return null;
        }
        File cacheDirectory = new File(config.getCacheDir(), "OkHttpCache");
        // A plain file in the way of the cache directory is replaced by a directory
        if (!cacheDirectory.isDirectory()) {
            cacheDirectory.delete();

            cacheDirectory.mkdirs();
        }

        // 1024 * 1024 * 20 = 20,971,520 bytes, 20 MiB.
        return new c_2(cacheDirectory, 1024 * 1024 * 20);
    }

    public Object createService(Class serviceClass) {
        return getRetrofit().e(serviceClass);
    }

    public G_2 getRetrofit() {
        if (retrofit == null) {
            synchronized (HttpClientManager.class) {
                if (retrofit == null) {
                    z_2 okHttpClient = createHttpClient();
                    G_2.b_2 builder = new G_2.b_2();
                    Pair pair = getCachePair();
                    config.buildCache();
                    builder.a(new CachedCallFactory(okHttpClient, pair, null));
                    builder.b(PrimaryConverterFactory.create());
                    builder.b(SecondaryConverterFactory.create());
                    retrofit = builder.e();
                }
            }
        }
        return retrofit;
    }

    /**
     * A single-thread executor runs submitted calls one at a time in submission order. The thread
     * name makes it easy to spot in dumps.
     */
    p_2 getSerialDispatcher() {
        if (serialDispatcher == null) {
            synchronized (HttpClientManager.class) {
                if (serialDispatcher == null) {
                    serialDispatcher = new p_2(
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
     * Each call appends another HostFallbackInterceptor after the interceptors already present, so
     * calling twice adds it twice.
     */
    public void init(Config config) {
        this.config = config;
        config.addInterceptor(new HostFallbackInterceptor());
    }

    /**
     * The list capacities of 5 are only initial sizes, not limits.
     */
    public static class Config {
        private long connectTimeout = 6000;
        private long readTimeout = 6000;
        private long writeTimeout = 6000;
        private List interceptors = new ArrayList(5);
        private List networkInterceptors = new ArrayList(5);
        private q_2 cookieJar;
        private String cacheDir;//cache dir

        public HttpCache buildCache() {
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

        public List getInterceptors() {
            return interceptors;
        }

        public List getNetworkInterceptors() {
            return networkInterceptors;
        }

        public q_2 getCookieJar() {
            return cookieJar;
        }

        public String getCacheDir() {
            return cacheDir;
        }

        public Config addInterceptor(w_2 interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Config setCookieJar(q_2 cookieJar) {
            this.cookieJar = cookieJar;
            return this;
        }

        public Config setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }
    }
}
